/*
 * Carries the update details that UpdateManager shows: the version, the download address, a change
 * log, an older log and an update flag. Each one is a public field with a getter and a setter.
 */
package com.alvatec.ydb.update;

import android.text.TextUtils;

/**
 * The fields are public, so code can read and write them directly as well as through the
 * accessors.
 */
public class UpdateResponse {

    //版本
    public String version;
    //下载地址
    public String download;
    //日志
    public String log_version;

    public String getHis_log_version() {
        return his_log_version;
    }

    public void setHis_log_version(String his_log_version) {
        this.his_log_version = his_log_version;
    }
    //历史日志
    public String his_log_version;
    //是否强制更新
    public String impose_update;
    public String getImpose_update() {
        return impose_update;
    }
    public void setImpose_update(String impose_update) {
        this.impose_update = impose_update;
    }


    /**
     * UpdateManager puts this after "V" in the dialog title; a null shows as "null".
     */
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDownload() {
        // UpdateManager passes this to Uri.parse for the intent it starts.
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public String getLog_version() {
        // When log_version is null or empty, the getter returns fixed text and leaves the field
        // unchanged. Reading the public field directly skips this fallback.
        return TextUtils.isEmpty(log_version) ? "1、修改了已知bug\n2、优化了软件性能" : log_version;
    }

    public void setLog_version(String log_version) {
        this.log_version = log_version;
    }
}
