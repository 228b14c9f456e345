package com.alvatec.ydb;

public final class R {
}
