/*
 * Shows two message categories, system notices and alarms, each with its latest message, unread
 * count and icon, and opens the category's message screen on tap. init builds the fixed category
 * rows, and refreshLatestMessages fills them from MessageDao. The same refresh runs whenever this
 * fragment receives a MessageModel event. A tap marks the category's types as read and posts an
 * empty MessageModel on the default EventBus, which prompts subscribers to reload their counts.
 */
package com.alvatec.ydb.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.alvatec.ydb.R;
import com.alvatec.ydb.db.MessageDao;
import com.alvatec.ydb.db.MessageTable;
import com.alvatec.ydb.model.MessageListModel;
import com.alvatec.ydb.model.MessageModel;
import com.alvatec.ydb.model.MsgType;
import com.alvatec.ydb.ui.BaseFragment;
import com.alvatec.ydb.ui.actionbar.ActionBar;
import com.alvatec.ydb.ui.activity.AlarmMessageActivity;
import com.alvatec.ydb.ui.activity.SystemMessageActivity;
import com.alvatec.ydb.ui.adapter.BaseListAdapter;
import com.alvatec.ydb.ui.adapter.ViewHolder;
import com.alvatec.ydb.util.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MessageListFragment extends BaseFragment implements
        AdapterView.OnItemClickListener {

    @ViewInject(R.id.action_bar)
    private ActionBar actionBar;

    @ViewInject(R.id.message_list)
    private ListView listView;

    private MessageAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_normallist;
    }

    @Override
    public void init(Bundle savedInstanceState) {

        actionBar.setActionbarTitle(R.string.title_message);
        actionBar.getChildAt(0).setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        List<MessageListModel> datas = new ArrayList<>();
        // Each row lists the message type values it covers. The alarm row groups three alarm
        // types, so its count and latest message span all of them. The latest message starts null
        // and the count starts at 0 until the refresh below.
        datas.add(new MessageListModel("系统通知", new String[]{MsgType.SYSTEM.getValue()},
                null, 0, R.mipmap.ic_xinxizixun));
        datas.add(new MessageListModel("告警消息", new String[]{
                MsgType.VALARM.getValue(),
                MsgType.PALARM.getValue(),
                MsgType.SALARM.getValue()
        }, null, 0, R.mipmap.ic_caozuo));

        adapter = new MessageAdapter(context, datas, R.layout.list_item_message);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        refreshLatestMessages();
    }

    private void refreshLatestMessages() {
        // Updates the adapter's own row objects in place instead of building a new list, then
        // notifies the adapter so every row redraws. A row with no stored message gets a null
        // latest message, which convert shows as placeholder text.
        List<MessageListModel> datas = adapter.getData();
        for (MessageListModel data : datas) {
            MessageTable table = MessageDao.getInstance().getLatestMessage(data.getMsgType());
            data.setUnreadCount(MessageDao.getInstance().countUnread(data.getMsgType()));
            if (table != null) {
                data.setLatestMessage(new MessageModel(table.getMsgId(), table.getMsgTitle(),
                        table.getMsgContent(), table.getUsername(), table.getMsgTime(),
                        table.getMsgTime(), table.getMsgType()));
            } else {
                data.setLatestMessage(null);
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onEventMainTread(MessageModel event) {
        refreshLatestMessages();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MessageListModel model = (MessageListModel) parent.getItemAtPosition(position);
        // Starts the screen first, then marks the row's types read and posts the event, so this
        // list and any other subscriber recount unread messages.
        startActivity(getIntent(model.getIconId()));

        MessageDao.getInstance().markReadByTypes(model.getMsgType());
        EventBus.getDefault().post(new MessageModel());
    }

    private Intent getIntent(int type) {
        // The row is identified by its icon resource. The system-notice icon opens
        // SystemMessageActivity, and any other icon opens AlarmMessageActivity. The intent's URI
        // form is logged in both cases.
        Intent intent;
        if (type == R.mipmap.ic_xinxizixun) {
            intent = new Intent(context, SystemMessageActivity.class);
            LogUtils.i("uri = " + intent.toUri(Intent.URI_INTENT_SCHEME));
        } else {
            intent = new Intent(context, AlarmMessageActivity.class);
            LogUtils.i("uri = " + intent.toUri(Intent.URI_INTENT_SCHEME));
        }
        return intent;
    }

    private class MessageAdapter extends BaseListAdapter<MessageListModel> {

        public MessageAdapter(Context context, List<MessageListModel> datas, int itemLayoutRes) {
            super(context, datas, itemLayoutRes);
        }

        @Override
        public void convert(ViewHolder holder, MessageListModel item, int position) {
            String content = (item.getLatestMessage() != null) ? item.getLatestMessage().getContent() : "暂无消息";
            String timestamp = (item.getLatestMessage() != null) ? item.getLatestMessage().getSendTime() : "";
            // The send time is parsed with Long.valueOf, so a non-empty timestamp must hold digits
            // only. An empty one leaves the time text blank.
            if (!TextUtils.isEmpty(timestamp)) {
                timestamp = TimeFormatter.formatRelativeTime(Long.valueOf(timestamp));
            }
            holder.setText(R.id.item_desc, content);
            holder.setText(R.id.item_time, timestamp);
            holder.setText(R.id.type_text, item.getTitle());
            holder.setImageResource(R.id.type_icon, item.getIconId());
            // Counts above 99 show a dots string: 120 shows "···" while 7 shows "7". When the
            // count is 0 the badge is hidden but keeps its space.
            holder.setText(R.id.msg_count_text, item.getUnreadCount() > 99 ? "···" : String.valueOf(item.getUnreadCount()));
            holder.getView(R.id.msg_count_text).setVisibility(item.getUnreadCount() > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
