/*
 * Shows system notifications stored in the local message database and lets the user select and
 * delete them. Each resume asks the server for logs newer than the latest stored time, saves them,
 * then reloads the list from the database filtered to the system type. A long press enters edit
 * mode. editMode and allChecked are shared by the item listeners, by the action bar that
 * updateActionBar builds, and by refreshCheckState, which redraws rows and keeps the delete button
 * and select-all flag in step with the checked rows. Deletion removes rows from the adapter first
 * and then from the database.
 */
package com.alvatec.ydb.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.alvatec.ydb.R;
import com.alvatec.ydb.api.AuthApi;
import com.alvatec.ydb.api.MessageLogApi;
import com.alvatec.ydb.util.TimeFormatter;
import com.alvatec.ydb.db.MessageTable;
import com.alvatec.ydb.db.MessageDao;
import com.alvatec.ydb.model.MessageModel;
import com.alvatec.ydb.model.MsgType;
import com.alvatec.ydb.ui.BaseActivity;
import com.alvatec.ydb.ui.actionbar.ActionBar;
import com.alvatec.ydb.ui.actionbar.ActionBarItem;
import com.alvatec.ydb.ui.actionbar.SimpleActionBarItem;
import com.alvatec.ydb.ui.adapter.BaseListAdapter;
import com.alvatec.ydb.ui.adapter.ViewHolder;
import com.alvatec.ydb.ui.dialog.ConfirmDialogFragment;
import com.alvatec.ydb.ui.widget.EmptyView;
import com.alvatec.ydb.volley.VolleyCallBack;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SystemMessageActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    @ViewInject(R.id.actionBar) private ActionBar        actionBar;
    @ViewInject(R.id.listView)  private ListView         listView;
    @ViewInject(R.id.emptyView) private EmptyView        emptyView;

    /**
     * Recomputed by refreshCheckState only while in edit mode with a non-empty list, so otherwise
     * it keeps its last value; both the select-all action and onDelete read it.
     */
    private boolean                                      allChecked = false;
    /**
     * Decides whether rows show their check icon, what the action bar shows and whether a click
     * toggles a row.
     */
    private boolean                                      editMode   = false;
    private SystemMessageActivity.MessageAdapter adapter;

    private class MessageAdapter extends BaseListAdapter<MessageTable> {
        public MessageAdapter(Context context, List<MessageTable> data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, MessageTable item, int position) {
            holder.setText(R.id.title, item.getMsgTitle());

            TextView contentTxt = holder.getView(R.id.content);
            contentTxt.setText(item.getMsgContent());

            item.getIsRead();
            contentTxt.setTextColor(Color.parseColor("#666666"));

            // The stored time is parsed as a long and shown as relative time; an empty time gives
            // an empty label, and a string that isn't a decimal long makes Long.valueOf throw.
            holder.setText(R.id.tv_time, !TextUtils.isEmpty(item.getMsgTime()) ? TimeFormatter.formatRelativeTime(Long.valueOf(item.getMsgTime()).longValue()) : "");

            holder.getView(R.id.icon).setSelected(item.isChecked());
            holder.getView(R.id.icon).setVisibility(editMode ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.d("onNewIntent");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d("onResume");
        // Runs on every resume, the first one included, so coming back to the screen picks up new
        // messages.
        requestMessages();
    }

    private void requestMessages() {
        // The latest stored time is taken across the system type and three alarm types, so the
        // server is asked only for logs after the newest of any of them, even though the list
        // later shows only system messages.
        String latestTime = MessageDao.getInstance().getLatestMsgTime(  MsgType.SYSTEM.getValue(), MsgType.VALARM.getValue(),
                                                                        MsgType.PALARM.getValue(), MsgType.SALARM.getValue());
        MessageLogApi.getInstance().loadMessageLogs(AuthApi.getInstance().getLoginName(), latestTime, loadCallback);
    }

    private VolleyCallBack<List<MessageModel>> loadCallback = new VolleyCallBack<List<MessageModel>>() {
        @Override
        public void onSuccess(List<MessageModel> data, String status, String raw) {
            // A null result skips saving but still reloads the list from the database, so the
            // stored messages are still shown.
            if (data != null) {
                List<MessageTable> msgs = new ArrayList<>();
                MessageTable msg = null;
                // Each server model is copied field by field into a table row, with the target id
                // stored as the username.
                for (MessageModel m : data) {
                    msg = new MessageTable();
                    msg.setMsgId(m.getId());
                    msg.setMsgTitle(m.getTitle());
                    msg.setMsgContent(m.getContent());
                    msg.setMsgType(m.getMsgType());
                    msg.setMsgTime(m.getSendTime());
                    msg.setUsername(m.getTargetId());
                    msgs.add(msg);
                }
                MessageDao.getInstance().saveAll(msgs);
            }
            // The list is reloaded from the database rather than from data, so it shows old and
            // new rows alike.
            loadMessagesByType(MsgType.SYSTEM.getValue());

            updateActionBar();
            // An empty MessageModel is posted as a change signal to other subscribers; deletion
            // posts the same event.
            EventBus.getDefault().post(new MessageModel());
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_message_manager;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        actionBar.setActionbarTitle("系统通知");
        actionBar.getChildAt(0).setBackgroundColor(getResources().getColor(R.color.header));
        // The adapter starts empty and gets its rows only once the load callback runs.
        adapter = new MessageAdapter(context, new ArrayList<MessageTable>(), R.layout.item_message);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        emptyView.setCompanionView(listView);
    }

    private void loadMessagesByType(String... msgTypes) {
        // The adapter's list is cleared and refilled in place, so the adapter keeps the same list
        // object; refreshCheckState then redraws and updates the empty state.
        List<MessageTable> msgs = MessageDao.getInstance().findByTypes(msgTypes);
        adapter.getData().clear();
        adapter.addData(msgs);
        refreshCheckState();
    }

    @Override
    public void onBackPressed() {
        if (editMode) {
            // Like the cancel label, leaving edit mode drops the checks.
            editMode = false;
            for (MessageTable msg : adapter.getData()) {
                msg.setChecked(false);
            }
            refreshCheckState();
            updateActionBar();
        } else {
            // When this activity is the task root, MainActivity is started before finishing, so
            // backing out opens it instead of closing the task.
            if (isTaskRoot()) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
            super.onBackPressed();
        }
    }

    private void updateActionBar() {
        if (editMode) {
            // Called again while in edit mode (a reload): the select-all action is not added twice.
            actionBar.clearActions();
            actionBar.addAction(new SimpleActionBarItem(ActionBarItem.ItemType.Text, R.string.menu_select_all, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles against the last computed allChecked: with 2 of 3 rows checked it is
                    // false, so all 3 become checked; pressed again with all checked, all are
                    // cleared.
                    for (MessageTable msg : adapter.getData()) {
                        if (!allChecked) {
                            msg.setChecked(true);
                        } else {
                            msg.setChecked(false);
                        }
                    }
                    refreshCheckState();
                }
            }));
            actionBar.getActionbarHome().setVisibility(View.GONE);
            actionBar.setActionbarLabel(R.string.menu_cancel);
            actionBar.getActionbarLabel().setVisibility(View.VISIBLE);
            actionBar.getActionbarLabel().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editMode = false;
                    for (MessageTable msg : adapter.getData()) {
                        msg.setChecked(false);
                    }
                    refreshCheckState();
                    updateActionBar();
                }
            });

            // The delete button lives in the layout, not in the action bar; refreshCheckState sets
            // whether it is enabled.
            findViewById(R.id.btn_del).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btn_del).setVisibility(View.GONE);
            actionBar.getActionbarHome().setVisibility(View.VISIBLE);
            actionBar.setActionbarLabel(null);
            actionBar.getActionbarLabel().setVisibility(View.GONE);
            // The home action starts LaunchActivity when this activity is the task root; otherwise
            // it just finishes.
            actionBar.setHomeAction(new SimpleActionBarItem(ActionBarItem.ItemType.Image, R.drawable.back, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isTaskRoot()) {
                        Intent intent = new Intent(context, LaunchActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        finish();
                    }
                }
            }));
            // Clearing the actions removes the select-all item that edit mode added.
            actionBar.clearActions();
        }
    }

    private void refreshCheckState() {
        // Rows are redrawn first so the check icons match the flags before the counts below are
        // taken.
        adapter.notifyDataSetChanged();

        if (adapter.getData().isEmpty()) {
            emptyView.showMessage("暂无消息");

            // 取消编辑状态
            editMode = false;
            // updateActionBar then restores the back arrow and hides the delete button, so an
            // emptied list never stays in edit mode.
            updateActionBar();
        } else {
            emptyView.hideEmptyView();

            if (editMode) {
                List<MessageTable> msgs = adapter.getData();
                List<MessageTable> checkedMsgs = new ArrayList<>();
                for (MessageTable msg : msgs) {
                    if (msg.isChecked()) {
                        checkedMsgs.add(msg);
                    }
                }

                // The delete button is enabled, with the white icon, only if at least one row is
                // checked.
                if (!checkedMsgs.isEmpty()) {
                    findViewById(R.id.btn_del).setEnabled(true);
                    ((ImageView) findViewById(R.id.img_del)).setImageResource(R.drawable.ic_del_white);
                } else {
                    findViewById(R.id.btn_del).setEnabled(false);
                    ((ImageView) findViewById(R.id.img_del)).setImageResource(R.drawable.ic_del_gray);
                }

                // Example: 3 rows with 3 checked gives true; 3 rows with 1 checked gives false.
                allChecked = msgs.size() == checkedMsgs.size();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtils.i("onItemClick");
        // Outside edit mode a click does nothing; inside it the row's flag flips and
        // refreshCheckState redraws it and updates the delete button.
        MessageTable item = (MessageTable) parent.getItemAtPosition(position);
        if (editMode) {
            item.setChecked(!item.isChecked());
            refreshCheckState();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The pressed row starts checked. updateActionBar runs before refreshCheckState so the
        // delete button is visible when its enabled state is set, and returning true consumes the
        // long press.
        if (!editMode) {
            editMode = true;
            MessageTable item = (MessageTable) parent.getItemAtPosition(position);
            item.setChecked(editMode);
            updateActionBar();
            refreshCheckState();
        }
        return true;
    }

    public void onDelete(View view) {
        // Only checked rows are collected; with none checked, no dialog is shown.
        final List<MessageTable> msgs = adapter.getData();
        final List<MessageTable> selectedMsgs = new ArrayList<>();
        for (MessageTable msg : msgs) {
            if (msg.isChecked()) {
                selectedMsgs.add(msg);
            }
        }

        if (!selectedMsgs.isEmpty()) {
            ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance("提示", "确认删除选中的系统通知?", "删除", "取消");
            dialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows leave the adapter before the database. refreshCheckState then either
                    // leaves edit mode if nothing remains or recomputes allChecked from the
                    // remaining rows.
                    adapter.getData().removeAll(selectedMsgs);
                    refreshCheckState();

                    MessageDao.getInstance().deleteAll(selectedMsgs);
                    // allChecked keeps its value from before removal only when everything was
                    // deleted, because an emptied list skips the recomputation. For example,
                    // deleting 3 of 3 keeps it true and also marks the system type deleted, while
                    // deleting 2 of 3 leaves one unchecked row and sets it false.
                    if (allChecked) {
                        MessageDao.getInstance().markDeletedByTypes(MsgType.SYSTEM.getValue());
                    }

                    EventBus.getDefault().post(new MessageModel());

                    // Edit mode is left here for the case where rows remain, since
                    // refreshCheckState leaves it only when the list is empty.
                    editMode = false;
                    updateActionBar();
                }
            });
            dialog.show(getSupportFragmentManager(), "dialog");
        }
    }
}
