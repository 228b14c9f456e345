/*
 * Shows the company logo and name from the cached login and lets the user choose a new avatar from
 * the gallery or the camera. On create it asks for the camera and storage permissions; init fills
 * the action bar and the views. A press on the headshot cell opens a bottom dialog whose three
 * buttons feed back into the same onClick. That handler starts the gallery picker (request code 1)
 * or the camera (request code 2) and closes the dialog. onActivityResult then loads the picked or
 * captured image into the avatar view through CircleTransform; the new image is only displayed.
 */
package com.alvatec.ydb.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.alvatec.ydb.R;
import com.alvatec.ydb.api.AuthApi;
import com.alvatec.ydb.transform.CircleTransform;
import com.alvatec.ydb.model.LoginModel;
import com.alvatec.ydb.permission.PermissionUtils;
import com.alvatec.ydb.ui.BaseActivity;
import com.alvatec.ydb.ui.actionbar.ActionBar;
import com.alvatec.ydb.ui.actionbar.ActionBarItem;
import com.alvatec.ydb.ui.actionbar.SimpleActionBarItem;

import java.io.File;

/**
 * 企业信息
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the latest dialog from showPhotoDialog so that its buttons can dismiss it; null until
     * the dialog is first opened.
     */
    private AlertDialog photoDialog;

    @ViewInject(R.id.actionbar)
    private ActionBar actionBar;

    @ViewInject(R.id.custom_profile_name)
    private TextView companyNameView;

    @ViewInject(R.id.avatar_image)
    private ImageView avatarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Permission request code 1 is answered in onRequestPermissionsResult, separately from
        // activity request code 1, which the gallery pick uses.
        PermissionUtils.request(this, "需要拍照权限", 1, new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The permission results are handed on to PermissionUtils together with this activity.
        PermissionUtils.onResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        actionBar.getChildAt(0).setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        actionBar.setActionbarTitle("企业信息");
        actionBar.getActionbarTitle().setTextColor(getResources().getColor(R.color.white));
        actionBar.setHomeAction(new SimpleActionBarItem(ActionBarItem.ItemType.Image, R.drawable.back_x, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));


        findViewById(R.id.custom_profile_first_cell).setOnClickListener(this);
        findViewById(R.id.custom_profile_headshot_cell).setOnClickListener(this);

        // The cached login and its company are used without a null check, so this screen expects a
        // signed-in user with company data.
        LoginModel userInfo = AuthApi.getInstance().getCachedLogin();
        // An empty or null logo address falls back to the bundled default logo.
        if (!TextUtils.isEmpty(userInfo.getCompany().getLogo())) {
            Picasso.with(context).load(userInfo.getCompany().getLogo()).transform(new CircleTransform()).into(avatarView);
        } else {
            Picasso.with(context).load(R.mipmap.company_default_logo).transform(new CircleTransform()).into(avatarView);
        }
        companyNameView.setText(userInfo.getCompany().getName());
    }

    /**
     * The camera writes here. The address is the app's FileProvider one: a file address handed to
     * another app is refused from Android 7 on.
     */
    public Uri getCaptureUri() {
        return FileProvider.getUriForFile(context, getPackageName() + ".fileprovider",
                new File(Environment.getExternalStorageDirectory(), "cache_file.jpg"));
    }

    public void showPhotoDialog() {
        // A new dialog is built on each opening and replaces the reference held in photoDialog.
        photoDialog = new AlertDialog.Builder(context, R.style.CustomAlertDialog).create();
        photoDialog.show();
        // The window is set up after show(): the dialog builds its own content when first shown,
        // which would replace a content view set earlier.
        Window window = photoDialog.getWindow();
        window.setContentView(R.layout.layout_choose_avatar);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.avatarDialogAnimation);
        window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

        // These buttons live in the dialog's window, so they are found through it rather than the
        // activity; their clicks reach this activity's onClick.
        TextView take_photo = (TextView) window.findViewById(R.id.take_photo);
        TextView photo_album = (TextView) window.findViewById(R.id.photo_album);
        TextView cancel_btn = (TextView) window.findViewById(R.id.cancel_btn);

        take_photo.setOnClickListener(this);
        photo_album.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);

    }


    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled or failed pick or capture changes nothing, and the avatar stays as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    //从相册返回
                    if (intent != null) {
                        // The gallery returns the address of the picked image in the result data.
                        Picasso.with(context).load(intent.getData()).transform(new CircleTransform()).into(avatarView);
                    }
                    break;
                // With EXTRA_OUTPUT set, the camera may return no data, so the image is read from
                // the capture address rather than from the intent.
                case 2:
                    //拍照返回 (each photo goes to the same address: read it anew, not from the memory cache)
                    Picasso.with(context).load(getCaptureUri()).memoryPolicy(MemoryPolicy.NO_CACHE)
                            .transform(new CircleTransform()).into(avatarView);
                    break;
            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_profile_headshot_cell:
                //设置头像
                showPhotoDialog();
                break;
            case R.id.take_photo:
                //拍照
                Intent take_photo_intent = new Intent();
                take_photo_intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT has the camera app write the full image to the capture address,
                // which onActivityResult reads back under request code 2.
                take_photo_intent.putExtra(MediaStore.EXTRA_OUTPUT, getCaptureUri());
                startActivityForResult(take_photo_intent, 2);
                if (photoDialog != null) {
                    photoDialog.dismiss();
                }
                break;
            case R.id.photo_album:
                //相册获取图片
                startActivityForResult(new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
                // The dialog is closed right after the other app starts, since the user's choice
                // has been made.
                if (photoDialog != null) {
                    photoDialog.dismiss();
                }
                break;
            case R.id.cancel_btn:
                if (photoDialog != null) {
                    photoDialog.dismiss();
                }
                break;

        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_profile;
    }
}
