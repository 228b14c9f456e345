/*
 * Builds an update dialog from an UpdateResponse. The title comes from its version and the message
 * from its log, and a positive button opens its download link in a viewer. UpdateOptions decides
 * whether the user may put the update off.
 */
package com.alvatec.ydb.update;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * 版本升级：显示新版本的更新日志，点击更新后打开下载地址
 */
public class UpdateManager {
    private Context context;
    private UpdateOptions options;

    public UpdateManager(Context context) {
        // Uses default options, so the update can be put off.
        this(context, new UpdateOptions());
    }

    public UpdateManager(Context context, UpdateOptions options) {
        this.context = context;
        this.options = options;
    }

    public void showUpdateDialog(final UpdateResponse response) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("发现新版本V" + response.getVersion())
                .setMessage(response.getLog_version())
                .setPositiveButton("立即更新", null)
                .setCancelable(!options.isForceUpdate());
        // 强制升级不显示取消按钮
        if (!options.isForceUpdate()) {
            builder.setNegativeButton("以后再说", null);
        }
        // Builder.show both creates and shows the dialog; getButton returns the button only after
        // that.
        final AlertDialog dialog = builder.show();
        // 在show之后设置点击事件，强制升级时点击更新不关闭对话框
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends an ACTION_VIEW intent on the download URI, which a browser or another
                // viewer handles.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.getDownload())));
                if (!options.isForceUpdate()) {
                    dialog.dismiss();
                }
            }
        });
    }
}
