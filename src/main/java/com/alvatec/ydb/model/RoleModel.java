package com.alvatec.ydb.model;

import java.io.Serializable;

/**
 * 角色
 */
public class RoleModel implements Serializable {
}
