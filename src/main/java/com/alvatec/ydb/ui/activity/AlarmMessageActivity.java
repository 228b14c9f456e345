/*
 * Lists stored alarm messages and lets the user select and delete them. Each onResume asks
 * MessageLogApi for messages since the latest stored time and saves the answer through MessageDao.
 * It then refills the list from the database with the PALARM, VALARM and SALARM types only. A long
 * press enters edit mode. The fields editMode and allSelected, together with each row's checked
 * flag, drive the action bar, the delete button and the select-all box, so updateSelection and
 * updateActionBar must run after any change to them. Changes to stored messages are announced by
 * posting an empty MessageModel on EventBus.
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
import com.alvatec.ydb.db.MessageDao;
import com.alvatec.ydb.db.MessageTable;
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
import com.alvatec.ydb.util.TimeFormatter;
import com.alvatec.ydb.volley.VolleyCallBack;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 告警消息
 */
public class AlarmMessageActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	@ViewInject(R.id.actionbar)
	private ActionBar actionBar;
	@ViewInject(R.id.alarm_list)
	private ListView listView;
	@ViewInject(R.id.empty_view)
	private EmptyView emptyView;
	/**
	 * Holds the rows on screen; selection, select-all and delete all read and change this same
	 * list.
	 */
	private AlarmAdapter adapter;
	/**
	 * True when every row is checked. Only updateSelection sets it, and only while in edit mode.
	 */
	private boolean allSelected = false;
	/**
	 * While true, rows show their check box, taps toggle checks, and the action bar shows
	 * select-all and cancel.
	 */
	private boolean editMode = false;

	private VolleyCallBack<List<MessageModel>> loadCallback = new VolleyCallBack<List<MessageModel>>() {

		@Override
		public void onSuccess(List<MessageModel> data, String status,
				String raw) {
			handleMessages(data, status, raw);
		}

		public void handleMessages(List<MessageModel> data, String status,
				String raw) {
			// 保存
			if (data != null) {
				// Each server message is copied into a MessageTable row, with its target id stored
				// as the username, and the batch is saved in one saveAll call.
				List<MessageTable> allMsg = new ArrayList<MessageTable>();
				for (MessageModel msg : data) {
					MessageTable t = new MessageTable();
					t.setMsgId(msg.getId());
					t.setMsgTitle(msg.getTitle());
					t.setMsgContent(msg.getContent());
					t.setMsgType(msg.getMsgType());
					t.setMsgTime(msg.getSendTime());
					t.setUsername(msg.getTargetId());
					allMsg.add(t);
				}
				MessageDao.getInstance().saveAll(allMsg);
			}
			// The list is rebuilt from the database even when the answer was null, so stored
			// alarms still show. System messages are stored but not listed here.
			loadMessagesByTypes(MsgType.PALARM.getValue(),
					MsgType.VALARM.getValue(), MsgType.SALARM.getValue());
			updateActionBar();
			// Listeners get an empty MessageModel as a change signal after every load.
			EventBus.getDefault().post(new MessageModel());
		}
	};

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
		loadMessages();
		LogUtils.d("onResume");
	}

	private void loadMessages() {
		// The start time passed to the API is the latest stored time across system and the three
		// alarm types, read from MessageDao before each request.
		String targetId = AuthApi.getInstance().getLoginName();
		String startTime = MessageDao.getInstance().getLatestMsgTime(
				MsgType.SYSTEM.getValue(), MsgType.VALARM.getValue(),
				MsgType.PALARM.getValue(), MsgType.SALARM.getValue());
		MessageLogApi.getInstance().loadMessageLogs(targetId, startTime,
				loadCallback);

	}

	@Override
	public void init(Bundle savedInstanceState) {
		actionBar.setActionbarTitle("告警消息");
		actionBar.getChildAt(0).setBackgroundColor(
				getResources().getColor(R.color.dashboard_background_color));
		// The adapter starts empty; rows arrive only through loadMessagesByTypes once a load
		// answers.
		adapter = new AlarmAdapter(context, new ArrayList<MessageTable>(),
				R.layout.view_listitem_message);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		// Tying the empty view to the list lets updateSelection switch between the two.
		emptyView.setCompanionView(listView);

	}

	/**
	 * Replaces the adapter's rows in place with every stored message of the given types, then
	 * updateSelection redraws and checks for an empty list.
	 */
	private void loadMessagesByTypes(String... types) {
		List<MessageTable> allMessages = MessageDao.getInstance().findByTypes(
				types);
		adapter.getData().clear();
		adapter.addData(allMessages);
		updateSelection();
	}

	@Override
	public void onBackPressed() {
		// In edit mode, back only leaves edit mode instead of closing the screen, and drops the
		// checks as cancel does.
		if (editMode) {
			editMode = false;
			for (MessageTable msg : adapter.getData()) {
				msg.setChecked(false);
			}
			updateSelection();
			updateActionBar();
		} else {
			// When this screen is alone in its task, MainActivity is started first, so backing out
			// lands there instead of leaving the task empty.
			if (isTaskRoot()){
				startActivity(new Intent(this,MainActivity.class));
			}
			super.onBackPressed();
		}

	}

	/**
	 * Switches the action bar between the edit layout and the normal layout to match editMode.
	 * updateSelection may call it, but it never calls updateSelection back, so the two cannot
	 * loop.
	 */
	private void updateActionBar() {
		if (editMode) {
			// 显示删除和全选 (called again while in edit mode, a reload adds no second select-all)
			actionBar.clearActions();
			actionBar.addAction(new SimpleActionBarItem(ActionBarItem.ItemType.Text,
					R.string.label_button_all, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Select-all toggles on the last computed allSelected: if every row
							// was checked, all are cleared, otherwise all are checked.
							// updateSelection then recomputes the flag.
							List<MessageTable> msgs = adapter.getData();
							for (MessageTable msg : msgs) {
								if (!allSelected) {
									msg.setChecked(true);
								} else {
									msg.setChecked(false);
								}
							}
							updateSelection();
						}
					}));

			// 设置actionbar
			actionBar.getActionbarHome().setVisibility(View.GONE);
			actionBar.setActionbarLabel(R.string.label_button_cancel);
			actionBar.getActionbarLabel().setVisibility(View.VISIBLE);
			actionBar.getActionbarLabel().setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							// Cancel drops edit mode and every check, and redraws the rows before
							// restoring the normal bar.
							editMode = false;
							List<MessageTable> msgs = adapter.getData();
							for (MessageTable msg : msgs) {
								msg.setChecked(false);
							}
							updateSelection();
							updateActionBar();
						}
					});
			findViewById(R.id.delete_alarms_button)
					.setVisibility(View.VISIBLE);
		} else {
			// 隐藏删除和全选
			findViewById(R.id.delete_alarms_button).setVisibility(View.GONE);

			// 设置actionbar
			actionBar.getActionbarHome().setVisibility(View.VISIBLE);
			actionBar.setActionbarLabel(null);
			actionBar.getActionbarLabel().setVisibility(View.GONE);
			actionBar.setHomeAction(new SimpleActionBarItem(ActionBarItem.ItemType.Image,
					R.drawable.button_back, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Unlike the system back key, the back arrow opens LaunchActivity when
							// this screen is the task root.
							if (isTaskRoot()) {
								startActivity(new Intent(context,
										LaunchActivity.class));
								finish();
							} else {
								finish();
							}
						}
					}));
			// Removes the select-all action added in edit mode.
			actionBar.clearActions();
		}
	}

	private void updateSelection() {
		// Rows are redrawn first because the adapter reads editMode and each checked flag when it
		// binds a row.
		adapter.notifyDataSetChanged();
		if (adapter.getData().isEmpty()) {
			emptyView.showMessage("暂无告警");
			// An empty list forces edit mode off, so nothing stays selectable when no rows are
			// shown.
			editMode = false;
			updateActionBar();
		} else {
			emptyView.hideEmptyView();
			if (editMode) {
				List<MessageTable> allMsg = adapter.getData();
				List<MessageTable> checkedMsg = new ArrayList<MessageTable>();
				for (MessageTable msg : allMsg) {
					if (msg.isChecked()) {
						checkedMsg.add(msg);
					}
				}
				// The delete button is enabled only while at least one row is checked.
				if (!checkedMsg.isEmpty()) {
					findViewById(R.id.delete_alarms_button).setEnabled(true);
				} else {
					findViewById(R.id.delete_alarms_button).setEnabled(false);
				}

				// The select-all box shows selected only when every row is checked.
				if (allMsg.size() == checkedMsg.size()) {
					allSelected = true;
					((ImageView) findViewById(R.id.select_all_view))
							.setImageResource(R.mipmap.checked_boxselected);
				} else {
					allSelected = false;
					((ImageView) findViewById(R.id.select_all_view))
							.setImageResource(R.mipmap.checked_normal);
				}
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LogUtils.i("onItemClick");
		MessageTable msg = (MessageTable) parent.getItemAtPosition(position);
		// Taps do nothing outside edit mode.
		if (editMode) {
			msg.setChecked(!msg.isChecked());
			updateSelection();
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Returning true consumes the long press, so the same touch does not also deliver
		// onItemClick. A long press while already editing changes nothing.
		if (!editMode) {
			editMode = true;
			MessageTable msg = (MessageTable) parent.getItemAtPosition(position);
			// The pressed row becomes the first checked one. The bar is switched before
			// updateSelection, so the delete button is already visible when it gets enabled.
			msg.setChecked(editMode);
			updateActionBar();
			updateSelection();
		}
		return true;
	}

	/**
	 * 删除报警
	 * 
	 * @param view
	 */
	public void onDelete(View view) {

		List<MessageTable> allMsg = adapter.getData();
		final List<MessageTable> checkedMsg = new ArrayList<MessageTable>();
		for (MessageTable msg : allMsg) {
			if (msg.isChecked()) {
				checkedMsg.add(msg);
			}
		}

		// With nothing checked, no dialog appears.
		if (!checkedMsg.isEmpty()) {
			ConfirmDialogFragment confirmDialog = ConfirmDialogFragment
					.newInstance("提示", "确认删除选中的告警消息?", "删除", "取消");
			confirmDialog.setPositiveListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 清除
					adapter.getData().removeAll(checkedMsg);
					// Rows leave the adapter before the database. If none remain, updateSelection
					// also leaves edit mode.
					updateSelection();
					MessageDao.getInstance().deleteAll(checkedMsg);
					// allSelected is read after updateSelection. If rows remain, it was just
					// recomputed to false, since none of them are checked. If none remain, it
					// keeps its earlier value. So with 5 rows all checked and deleted it stays
					// true, and every stored alarm of the three types is also marked deleted.
					// Deleting 2 of 5 leaves it false.
					if (allSelected) {
						MessageDao.getInstance().markDeletedByTypes(
								MsgType.PALARM.getValue(),
								MsgType.VALARM.getValue(),
								MsgType.SALARM.getValue());
					}
					EventBus.getDefault().post(new MessageModel());
					// Edit mode is cleared even when rows remain, and the bar returns to normal.
					editMode = false;
					updateActionBar();

				}
			});
			confirmDialog.show(getSupportFragmentManager(), "dialog");
		}
	}


	@Override
	public int getLayoutId() {
		return R.layout.activity_alarm_message;
	}

	private class AlarmAdapter extends BaseListAdapter<MessageTable> {

		public AlarmAdapter(Context context, List<MessageTable> list,
				int layoutId) {
			super(context, list, layoutId);
		}

		/**
		 * Binds one row. The content colour is fixed, and the check box mirrors item.isChecked()
		 * and shows only in edit mode.
		 */
		@Override
		public void convert(ViewHolder holder, MessageTable item, int position) {
			holder.setText(R.id.alarm_title_view, item.getMsgTitle());

			TextView content = holder.getView(R.id.alarm_content_view);
			content.setText((item.getMsgContent()));
			item.getIsRead();
			content.setTextColor(Color.parseColor("#666666"));

			// A non-empty time is parsed as a long before formatting, so non-numeric text throws
			// NumberFormatException; an empty time shows as blank.
			holder.setText(
					R.id.alarm_time_view,
					!TextUtils.isEmpty(item.getMsgTime()) ? TimeFormatter
							.formatRelativeTime(Long.valueOf(item.getMsgTime()))
							: "");

			holder.getView(R.id.msg_select_view).setSelected(item.isChecked());
			holder.getView(R.id.msg_select_view).setVisibility(
					editMode ? View.VISIBLE : View.GONE);
		}

	}

}
