/*
 * Collects a feedback message and a phone number, checks them, and sends them through
 * FeedbackService, closing the screen once the request succeeds. init only wires the back arrow to
 * finish and the submit button to submitFeedback. The two EditText fields are bound from the
 * layout named by getLayoutId through xUtils @ViewInject.
 */
package com.alvatec.ydb.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.alvatec.ydb.R;
import com.alvatec.ydb.api.FeedbackService;
import com.alvatec.ydb.ui.BaseActivity;
import com.alvatec.ydb.ui.actionbar.ActionBar;
import com.alvatec.ydb.ui.actionbar.ActionBarItem;
import com.alvatec.ydb.ui.actionbar.SimpleActionBarItem;
import com.alvatec.ydb.util.ToastUtils;
import com.alvatec.ydb.util.ValidationUtils;
import com.alvatec.ydb.volley.VolleyCallBack;

public class FeedBackActivity extends BaseActivity {
    @ViewInject(R.id.action_bar)
    private ActionBar actionBar;
    @ViewInject(R.id.content_input)
    private EditText contentInput;
    @ViewInject(R.id.contact_input)
    private EditText contactInput;

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // Colors the action bar's first child view rather than the bar itself; the title text is
        // then set to white on top of it.
        actionBar.getChildAt(0).setBackgroundColor(getResources().getColor(R.color.yswitch));
        actionBar.setActionbarTitle("意见反馈");
        actionBar.getActionbarTitle().setTextColor(getResources().getColor(R.color.white));
        actionBar.setHomeAction(new SimpleActionBarItem(ActionBarItem.ItemType.Image, R.drawable.ab_button_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
    }

    /**
     * Both inputs are trimmed first, so text made only of spaces counts as empty. The three checks
     * run in order, and the first failure shows its own toast and returns before showLoading, so a
     * request goes out only when content is non-empty and contact passes
     * ValidationUtils.isValidPhone.
     */
    private void submitFeedback() {
        String content = contentInput.getText().toString().trim();
        String contact = contactInput.getText().toString().trim();

        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(context, "请输入您的意见");
            return;
        }

        if (TextUtils.isEmpty(contact)) {
            ToastUtils.show(context, "请留下您的联系方式");
            return;
        }

        if (!ValidationUtils.isValidPhone(contact)) {
            ToastUtils.show(context, "请输入正确的手机号码");
            return;
        }

        showLoading("正在提交...");
        FeedbackService.getInstance().submitFeedback(content, contact, new VolleyCallBack() {
            @Override
            public void onSuccess(Object result, String status, String raw) {
                // The result is cast to Boolean, but onSubmitted never reads it; every success
                // callback thanks the user, hides the loading indicator and finishes the activity.
                onSubmitted((Boolean) result, status, raw);
            }

            public void onSubmitted(Boolean result, String status, String raw) {
                ToastUtils.show(context, "提交成功，非常感谢您的反馈");
                hideLoading();
                finish();
            }
        });
    }
}
