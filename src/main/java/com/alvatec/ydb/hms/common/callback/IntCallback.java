package com.alvatec.ydb.hms.common.callback;

/**
 * 整数回调. <br/>
 *
 */
public interface IntCallback {

    /** 接受整数返回值. */
    void accept(int i);
}
