/*
 * Holds the one setting UpdateManager reads, whether the update dialog can be dismissed;
 * forceUpdate starts false.
 */
package com.alvatec.ydb.update;

/**
 * 升级选项
 */
public class UpdateOptions {

    // 强制升级时对话框不能取消
    private boolean forceUpdate;

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }
}
