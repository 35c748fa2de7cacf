/*
 * Shows the pinned ("top") messages of one chat and lets the user unpin them. When the screen is
 * set up, it reads a group id or a friend uid from the intent and starts GetTopMsgListAsyncTask.
 * That task asks the server for the pinned list, turns each entry into a Message and binds the
 * entries to a new TopListAdapter. A long press on a row records the row position and its top id,
 * and then runs CancelTopMsgAsyncTask. If the server answers with success, that task removes the
 * recorded row.
 */
package com.renvovan.rainbowchat.logic.chat_root;

import app.AppContext;

import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.util.AppLog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.ProgressAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.noober.floatmenu.FloatMenu;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_root.model.Message;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import java.util.ArrayList;

import org.json.JSONObject;

import com.noober.floatmenu.FloatMenuItem;

public class TopMsgListActivity extends DataLoadableActivity {

	// 浮动弹出菜单显示坐标
	protected Point floatMenuShowPoint = new Point();
	private ArrayList<Message> topMsgList = new ArrayList<>();
	private String friendUIDForInit;
	private String gidFromIntent;
	/**
	 * Top id of the message being unpinned, set by cancelTopMsg just before CancelTopMsgAsyncTask
	 * runs and read by that task's background work.
	 */
	private String curOptTopId = null;
	private TopListAdapter listAdapter;
	private boolean isGroupManager;
	/**
	 * Row chosen by the last valid long press. It stays -1 until one happens, and the cancel task
	 * removes only this position on success.
	 */
	private int curLongPressPos = -1;
	private ListView listView;


	@Override
	protected void initViews(Bundle savedInstanceState) {
		customeTitleBarResId = R.id.user_info_title_bar;
		setContentView(R.layout.activity_top_msg_list);
		setTitle("置顶消息");
		// A group id takes priority over the friend uid in both tasks, so a friend chat needs
		// gidFromIntent to be empty.
		friendUIDForInit = getIntent().getStringExtra("friendUIDForInit");
		gidFromIntent = getIntent().getStringExtra("gidFromIntent");
		isGroupManager = getIntent().getBooleanExtra("isGroupManager", false);
		listView = (ListView) findViewById(R.id.multi_chatting_list_view_listView);
		initListViewAndAdapter();
		(new GetTopMsgListAsyncTask()).execute();
		// Installs the unpin menu only for a friend chat or for a group manager. Other group
		// members can view the list but not long-press it.
		if (TextUtils.isEmpty(friendUIDForInit) && !isGroupManager) return;
		// 设置列表项的长按事件监听器
		listView.setOnItemLongClickListener((parent, view, pos, id) -> {
			// Ignores presses on positions the adapter does not hold, for example before the list
			// has loaded.
			if(listAdapter.checkIndexValid(pos)) {
				curLongPressPos = pos;

				final Message entity = listAdapter.getListData().get(pos);
				if (entity != null) {
					// 构造长按弹出浮动菜单
					final ArrayList<FloatMenuItem> items = new ArrayList<>();
					items.add(new FloatMenuItem().setText("取消置顶").setId(1));
					FloatMenu fm = new FloatMenu(this, 118);
					fm.items(items);
					fm.setOnItemClickListener((v, index) -> {
						FloatMenuItem item = items.get(index);
						// 点击“取消置顶”菜单项
						if (item != null && item.getId() == 1) {
							cancelTopMsg(entity.getTopId());
						}
					});

					// 显示浮动上下文菜单
					fm.show(floatMenuShowPoint);
				}
			}
			// Returning true consumes the long press so it does not also count as a normal item
			// click.
			return true;
		});
	}
	/**
	 * Empty ids are dropped, so no cancel request is sent for an entry without a top id.
	 */
	private void cancelTopMsg(String topMsgId) {
		if (!TextUtils.isEmpty(topMsgId)) {
			curOptTopId = topMsgId;
			(new CancelTopMsgAsyncTask()).execute();
		}
	}
	private void initListViewAndAdapter() {
	}
	@Override
	protected void refreshToView(Object dataFromServer) {

	}

	@Override
	protected DataFromServer queryData(String... params) {
		return null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 记录ACTION_DOWN触点坐标，用作浮动菜单的显示位置
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Raw coordinates are screen-absolute, which is what the float menu uses to place
			// itself.
			floatMenuShowPoint.x = (int) ev.getRawX();
			floatMenuShowPoint.y = (int) ev.getRawY();
		}
		// Any exception thrown while dispatching is swallowed, and the event is then reported as
		// not handled.
		try{ return super.dispatchTouchEvent(ev); }
		catch (Exception ignored) {}
		return false;
	}

	protected RosterElementEntity2 getCurrentUserEntity() {
		// Returns null if the lookup throws, and both tasks check for null before using it.
		try { return AppContext.getInstance().getLocalUserInfo(); }
		catch (Exception ignored) {}
		return null;
	}
	protected class GetTopMsgListAsyncTask extends ProgressAsyncTask<Object, Integer, DataFromServer> {
		public GetTopMsgListAsyncTask() {
			super(TopMsgListActivity.this, "数据载入中...");
		}

		@Override
		protected DataFromServer doInBackground(Object... paramsu) {
			// For a group the group id is the pinned-list key. For a friend the key is built from
			// the two uids.
			if (!TextUtils.isEmpty(gidFromIntent))
				return RainbowHttpApi.queryTopGroupInfo(gidFromIntent);
			else if (!TextUtils.isEmpty(friendUIDForInit)){
				String toUid = null;
				if (!TextUtils.isEmpty(friendUIDForInit))
					toUid = friendUIDForInit;
				RosterElementEntity from = getCurrentUserEntity();
				if (from != null && toUid != null) {
					String fromStr = from.getUser_uid();
					String chatid;
					// Puts the smaller uid first by string order, so both users build the same
					// key. With local uid "200" and friend "105", the key is "105_200" from either
					// side.
					if (fromStr.compareTo(toUid) > 0) {
						chatid = toUid + "_" + fromStr;
					} else {
						chatid = fromStr + "_" + toUid;
					}
					return RainbowHttpApi.queryTopGroupInfo(chatid);
				}
			}
			// With no usable id or no local user, the task yields null and onPostExecuteImpl shows
			// nothing.
			return null;
		}

		@Override
		protected void onPostExecuteImpl(Object dataFromServer) {
			if (dataFromServer != null) {
				String msg = (String) dataFromServer;
				AppLog.logVerbose("hhhhh", "置顶消息列表" + msg);
				// Expects an array of arrays. Index 0 holds a JSON string with the message fields,
				// and index 2 holds the top id needed to unpin.
				JSONArray jsonArray = (JSONArray) JSON.parse(msg);
				if (jsonArray != null && jsonArray.size() > 0) {
					// The old list is cleared only when the reply has entries, so an empty reply
					// keeps what is shown.
					topMsgList.clear();
					for (int i = 0; i < jsonArray.size(); i++) {
						JSONArray eachArrAtr = (JSONArray) jsonArray.get(i);
						String content = (String) eachArrAtr.get(0);
						String msgType = (String) eachArrAtr.get(1);
						String id = (String) eachArrAtr.get(2);
						if (!TextUtils.isEmpty(content)) {
							try {
								JSONObject jsObj = new JSONObject(content);
								String type = jsObj.optString("msgType");
								String _content = jsObj.optString("msgContent");
								String _fp = jsObj.optString("fingerprint");
								String _parent_fp = jsObj.optString("parent_fp");
								String _userId = jsObj.optString("userId");
								String nickname = jsObj.optString("nickname");
								String _headName = jsObj.optString("headName");
								long _msgTime = jsObj.optLong("msgTime");
								Message message = new Message();
								// An entry whose msgType is missing or not numeric throws here and
								// is skipped by the catch below.
								message.setMsgType(Integer.parseInt(type));
								message.setText(_content);
								message.setFingerPrintOfProtocal(_fp);
								message.setFingerPrintOfParent(_parent_fp);
								message.setSenderId(_userId);
								message.setDate(_msgTime);
								message.setTopId(id);
								message.setSenderDisplayName(nickname);
								message.setUserAvatarFileName(_headName);
								topMsgList.add(message);
							} catch (Exception ignored) {
							}
						}
					}
					// A fresh adapter is built on every successful load.
					listAdapter = new TopListAdapter(TopMsgListActivity.this, listView, friendUIDForInit, false, topMsgList);
					listAdapter.setListData(topMsgList);
					listView.setAdapter(listAdapter);
				}
			}
		}

	}

	protected class CancelTopMsgAsyncTask extends ProgressAsyncTask<Object, Integer, DataFromServer> {
		public CancelTopMsgAsyncTask() {
			super(TopMsgListActivity.this, "数据载入中...");
		}

		@Override
		protected DataFromServer doInBackground(Object... paramsu) {
			String _gid = TextUtils.isEmpty(gidFromIntent) ? null : gidFromIntent;
			if (TextUtils.isEmpty(gidFromIntent) && !TextUtils.isEmpty(friendUIDForInit)) { _gid = friendUIDForInit; }
			// A group chat uses the group id directly. Otherwise chatId is built below from the
			// ordered uid pair, the same way the list query builds it.
			String chatId = TextUtils.isEmpty(gidFromIntent) ? null : gidFromIntent;
			RosterElementEntity from = getCurrentUserEntity();
			if (chatId == null && from != null && _gid != null) {
				String fromStr = from.getUser_uid();
				String toStr = _gid;
				if (fromStr.compareTo(toStr) > 0) {
					chatId = toStr + "_" + fromStr;
				} else {
					chatId = fromStr + "_" + toStr;
				}
			}
			return RainbowHttpApi.cancelTopGroup(curOptTopId, chatId);
		}

		@Override
		protected void onPostExecuteImpl(Object dataFromServer) {
			if (dataFromServer != null) {
				String _dataFromServer = (String) dataFromServer;

				// The reply counts as success whenever it contains the text "true" anywhere.
				if (_dataFromServer.contains("true")) {
					if (curLongPressPos != -1) {
						listAdapter.removeItem(curLongPressPos);
					}
				} else {
					WidgetUtils.showToast(TopMsgListActivity.this, AppContext.getContext().getString(R.string.text_cancel_top_msg_fail));
				}
			}
		}

	}
}
