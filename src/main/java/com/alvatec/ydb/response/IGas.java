/*
 * Declares an empty interface with no members, usable only as a marker type.
 */
package com.alvatec.ydb.response;

public interface IGas {
}
