/*
 * Fetches offline chat messages for the logged-in user, optionally for one peer, and sends each
 * through the group or single chat storage path. Database writes are collected into one DBService
 * batch. In the AsyncTask path, doInBackground sends the request and onPostExecute moves
 * successful responses to BackgroundExecutor. There, handleServerResponse parses them, runs
 * parseMessages and then notifies the listener. queryOfflineMessages is a separate path that runs
 * a different query and parser, parsing and storing directly on the calling thread. Within
 * parseMessages, dispatchMessage shares the execList and red-pack log for one batch.
 */
package app.remote;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.selsatec.android.ActivityStack;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.ChatAppManager;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.bean.Message2;
import com.renvovan.rainbowchat.bean.MsgBody4Group2;
import com.renvovan.rainbowchat.bean.OfflineMsgDTO2;
import com.renvovan.rainbowchat.bean.OfflineMsgSqlBean;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.im.dto.MsgType;
import com.renvovan.rainbowchat.kt.OfflineMsgParser;
import com.renvovan.rainbowchat.logic.chat_group.GroupChattingActivity;
import com.renvovan.rainbowchat.logic.chat_root.CMsgType;
import com.renvovan.rainbowchat.logic.chat_root.model.MessageExt;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;
import com.renvovan.rainbowchat.room.entity.GroupChatMsg;
import com.renvovan.rainbowchat.room.service.DBService;
import com.renvovan.rainbowchat.utils.Tags;

import app.AppHolder;
import app.alarm.RosterProvider;
import app.chat.send.ChatMessageStore;
import app.chat3.ChatMessageDispatcher;
import executor.BackgroundExecutor;
import text.StringUtils;
import app.util.AppHelper;
import app.util.AppLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线消息读取的异步任务实现类。
 */
public class QueryOfflineChatMsgTask extends AsyncTask<String, Integer, DataFromServer> {

	private final static String TAG = "QueryOfflineChatMsgTask";
	
	private Context appContext;

	/**
	 * A null peerId makes parseMessages skip both media preloading and the red-pack log lookup.
	 */
	private String peerId = null;
	private String extraId = null;
	private OnFinishedListener callback = null;
	
	public interface OnFinishedListener{
		public void onFinished(String peerId);
	}
	
	public QueryOfflineChatMsgTask(Context appContext, String peerId, String extraId) {
		this.appContext = appContext;
		this.peerId = peerId;
		this.extraId = extraId;
	}
	
	public QueryOfflineChatMsgTask(Context appContext) {
		this.appContext = appContext;
		this.peerId = null;
		this.extraId = null;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * 从最新一条开始倒序过滤掉类型为93的消息；原始消息总数超过execLimit时返回空列表。
	 * 
	 * @param originList 原始消息列表
	 * @return 过滤后的消息列表（倒序）
	 */
	public static List<OfflineMsgDTO2> filterMessages(List<OfflineMsgDTO2> originList, int execLimit) {
		final List<OfflineMsgDTO2> filterList = new ArrayList<>();
		// 从最新的消息开始处理
		for (int i = originList.size() - 1; i >= 0; i--) {
			if (originList.size() > execLimit) {
				break;
			}
			OfflineMsgDTO2 dto = originList.get(i);
			if (dto.getMsg_type() != CMsgType.TYPE_SYSTEM_INFO_RED_PAK_GET) {
				filterList.add(dto);
			}
		}
		return filterList;
	}

	private void parseMessages(ChatAppManager appManager, List<OfflineMsgDTO2> messageList) {
		AppLog.logVerbose(TAG, "开始解析消息[" + peerId + "]:" + System.currentTimeMillis() + "----总消息条数：" + messageList.size());
		final List<OfflineMsgSqlBean> execList = new ArrayList<>();

		if (peerId != null) {
			// With more than 15 messages filterMessages returns nothing, so media is preloaded
			// only for small batches.
			List<OfflineMsgDTO2> filterList = filterMessages(messageList, 15);
			for (int i = 0; i < filterList.size(); i++) {
				OfflineMsgDTO2 dto = filterList.get(i);
				MsgBody4Group2 body = MsgBody4Group2.constructGroupChatMsgBody(dto.getMsg_type(),
						dto.getUser_uid(),
						dto.getNickName(),
						dto.getGroup_id(),
						dto.getMsg_content(),
						dto.getParent_fp(),
						dto.getH());
				Message2 msg = MessageExt.prepareChatMessageData_incoming(body.getF(),
						body.getNickName(),
						body.getM(),
						this.appContext,
						0L,
						body.getTy(),
						dto.getH());
				// The Message2 built above is used only for this preload, which happens only while
				// some activity is on top of the ActivityStack.
				Activity topActivity = ActivityStack.getTopActivity();
				if (topActivity != null) {
					GroupChattingActivity.preloadMedia(topActivity, msg);
				}
			}
		}

		// 从最新一条往前找：最后一条非93类型的消息，以及是否存在93或10类型的消息
		boolean needLoadRedPakLog = false;
		OfflineMsgDTO2 lastDto = null;
		// The scan stops once both facts are known, and lastDto stays null if every message is
		// TYPE_SYSTEM_INFO_RED_PAK_GET. The scan sees the types before the retyping below, so a
		// TYPE_SYSTEM_INFO message with st "2" can still be picked as lastDto.
		for (int i = messageList.size() - 1; i >= 0; i--) {
			OfflineMsgDTO2 dto = messageList.get(i);
			int msgType = dto.getMsg_type();
			if (lastDto == null && msgType != CMsgType.TYPE_SYSTEM_INFO_RED_PAK_GET) {
				lastDto = dto;
			}
			if (!needLoadRedPakLog && (msgType == CMsgType.TYPE_SYSTEM_INFO_RED_PAK_GET || msgType == CMsgType.TYPE_RED_PAK)) {
				needLoadRedPakLog = true;
			}

			if (needLoadRedPakLog && lastDto != null) {
				break;
			}
		}

		List<GroupChatMsg> groupChatMsgs = null;
		if (needLoadRedPakLog && peerId != null) {
			// If the lookup throws, the error is logged and groupChatMsgs stays null. That is the
			// same value dispatchMessage receives when no red-pack message is present.
			try {
				groupChatMsgs = DBService.INSTANCE.listRedPakLog(peerId);
			} catch (Exception e) {
				AppLog.logDebug(Tags.ROOM_DB.name(), e.getMessage());
			}
		}

		// Messages are dispatched in server order, and only the object chosen as lastDto has
		// updateLastRecord set.
		for (int i = 0; i < messageList.size(); i++) {
			OfflineMsgDTO2 dto = messageList.get(i);
			boolean updateLastRecord = false;
			if (lastDto == dto) {
				updateLastRecord = true;
			}
			// The dto is retyped to TYPE_SYSTEM_INFO_RED_PAK_JL and dispatched three times, with
			// msg_content2 set to X, then X_1, then X_2. It is changed in place, so it ends
			// holding X_2, and all three calls share the same updateLastRecord.
			if (dto.getMsg_type() == MsgType.TYPE_SYSTEM_INFO && "1".equals(dto.getSt())) {
				AppLog.logVerbose(Tags.TRACE.name(), "锦鲤红包系统消息[离线]:" + JSON.toJSONString(dto));
				dto.setMsg_type(CMsgType.TYPE_SYSTEM_INFO_RED_PAK_JL);
				String msgContent = dto.getMsg_content2();
				dispatchMessage(appManager, dto, updateLastRecord, execList, groupChatMsgs);

				dto.setMsg_content2(msgContent + "_1");
				dispatchMessage(appManager, dto, updateLastRecord, execList, groupChatMsgs);

				dto.setMsg_content2(msgContent + "_2");
				dispatchMessage(appManager, dto, updateLastRecord, execList, groupChatMsgs);
			} else if (dto.getMsg_type() == MsgType.TYPE_SYSTEM_INFO && "2".equals(dto.getSt())) {
				dto.setMsg_type(CMsgType.TYPE_SYSTEM_INFO_RED_PAK_GET);
				dispatchMessage(appManager, dto, updateLastRecord, execList, groupChatMsgs);
			} else {
				dispatchMessage(appManager, dto, updateLastRecord, execList, groupChatMsgs);
			}
		}

		// All rows that the dispatches queued into execList are written in one DBService call, and
		// an empty batch is not sent.
		if (!execList.isEmpty()) {
			DBService.INSTANCE.execute(execList);
		}
		AppLog.logVerbose(TAG, "解析完离线消息[" + peerId + "]的时间:" + System.currentTimeMillis());
	}

	private void dispatchMessage(ChatAppManager appManager,
                                 OfflineMsgDTO2 dto,
                                 boolean updateLastRecord,
								 List<OfflineMsgSqlBean> execList,
								 List<GroupChatMsg> groupChatMsgs) {
		// When history_time2 is numeric it goes to MyApplication.updateLastSyncTime. A non-numeric
		// value is printed and skipped, and the message is still stored.
		String time = dto.getHistory_time2();
		if (!TextUtils.isEmpty(time)) {
			try {
				long lastSyncTime = Long.parseLong(time);
				MyApplication.updateLastSyncTime(lastSyncTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// chat_type "2" takes the group path. Any other value, including a missing or non-numeric
		// one read as -1, takes the single chat path.
		if (StringUtils.toIntOrDefault(dto.getChat_type(), -1) == 2) {// 群聊消息
			// 调用群聊消息公共解析/处理要求的参数
			MsgBody4Group2 body4Group = MsgBody4Group2.constructGroupChatMsgBody(dto.getMsg_type(),
					dto.getUser_uid(),
					dto.getNickName(),
					dto.getGroup_id(),
					dto.getMsg_content(),
					dto.getParent_fp(),
					dto.getH());
			// For TYPE_SYSTEM_INFO_RED_PAK_GET the body also gets the sender uid and wid. The body
			// is then saved with the shared execList and red-pack log, and a non-numeric
			// history_time2 is passed as time 0.
			if (dto.getMsg_type() == CMsgType.TYPE_SYSTEM_INFO_RED_PAK_GET) {
				body4Group.setUserId(dto.getUser_uid());
				body4Group.setWid(dto.getWid());
			}

			// 保存群聊消息
			ChatMessageStore.saveGroupMessage(appContext,
					dto.getMsg_content2(),
					dto.getGroup_id(),
					dto.getGroup_name(),
					body4Group,
					StringUtils.toLongOrZero(dto.getHistory_time2()),
					false,
					false,
					updateLastRecord,
					execList,
					groupChatMsgs);
		} else {// 单聊（普通聊天）消息
			// 获取列表数据提供者
			RosterProvider rosterProivder = appManager.getFriendsListProvider();

			// 只处理列表中已存在的好友发来的消息
			if (rosterProivder != null && rosterProivder.isCached(dto.getUser_uid())) {
				// Reached only for uids cached in the friends provider. Messages from other
				// senders, or when there is no provider, are dropped without being stored.
				RosterElementEntity2 rosterElement = rosterProivder.getByUid(dto.getUser_uid());

				ChatMessageDispatcher.handleOfflineMessage(appContext,
						dto.getMsg_content2(),
						rosterElement,
						dto.getMsg_content(),
						StringUtils.toLongOrZero(dto.getHistory_time2()),
						false,
						false,
						dto.getMsg_type(),
						dto.getH(),
						execList);
			}
		}
	}

	private void notifyCallback(String peerId) {
		// Does nothing when no listener is held.
		if (callback != null) {
			callback.onFinished(peerId);
		}
	}

	private void handleServerResponse(DataFromServer dfs, ChatAppManager appManager) {
		AppLog.logVerbose(TAG, "离线消息[" + peerId + "]返回,thread:" + Thread.currentThread().getId());

        // 解析服务端返回的原始数据
		List<OfflineMsgDTO2> messageList = RainbowHttpApi.parseOfflineMsgList((String)dfs.getReturnValue() );
		// A null or empty parse result skips parseMessages, but the listener is still notified
		// below.
		if(messageList != null && messageList.size() > 0) {
			AppLog.logVerbose(TAG, "离线消息["+peerId+"]读取成功，共有消息条数："+ messageList.size());

			// 解析消息列表
			parseMessages(appManager, messageList);
		} else {
			AppLog.logVerbose(TAG, "离线消息["+peerId+"]读取成功，无离线消息");
		}

		// 通知回调
		notifyCallback(peerId);
	}

	@Override
	protected DataFromServer doInBackground(String... arg0) {
		// 获取ChatMain应用程序核心MANAGER
		ChatAppManager appManager = AppHolder.getChatAppManager();
		// With no logged-in user there is no uid to send, so a fatal error is shown. The default
		// failed result then reaches onPostExecute, which notifies the listener.
		if(appManager.getCurrentRosterElement() == null)
		{
			// 当前登陆用户的信息为空
			AppHelper.showFatalError(appContext);
			return DataFromServer.createDefaultFailed();
		}

		AppLog.logVerbose(TAG, "离线消息请求接口[" + peerId + "]开始发送:" + System.currentTimeMillis());
		return RainbowHttpApi.queryGroupInfoWithFp(appManager.getCurrentRosterElement().getUser_uid(), peerId);
	}

	@Override
	protected void onPostExecute(DataFromServer dfs) {
		AppLog.logVerbose(TAG, "离线消息响应时间[" + peerId + "]:" + System.currentTimeMillis());

		// Each path notifies the listener once: directly for a null or failed result, or, for a
		// successful one, inside the background task after parsing.
		if(dfs == null)
		{
			// 通知回调
			notifyCallback(peerId);
			return;
		}

		if (dfs.isSuccess()) {
            ChatAppManager appManager = AppHolder.getChatAppManager();
            // Parsing and database work run on BackgroundExecutor rather than here. appManager is
            // read first and captured for that task.
            BackgroundExecutor.execute(() -> {
				handleServerResponse(dfs, appManager);
			});
		} else {
			AppLog.logDebug(TAG, "离线消息[" + peerId +  "]从服务端获取失败.");
			// 通知回调
			notifyCallback(peerId);
		}
	}

	public void queryOfflineMessages() {
		// 获取ChatMain应用程序核心MANAGER
		ChatAppManager appManager = AppHolder.getChatAppManager();

		AppLog.logVerbose(TAG, "离线消息请求接口["+peerId + extraId + "]开始发送:" + System.currentTimeMillis());

		// 读取离线消息要求的userId参数
		String userUId = appManager.getCurrentRosterElement().getUser_uid();

		// 消息读取后返回的列表
		List<OfflineMsgDTO2> messageList = null;

		// 只读取一次
		int msgCount = 0;
		// msgCount becomes 1 at the top of the first pass, so the body runs exactly once even if
		// it throws. Any exception, including one from parsing, is printed and the method returns
		// normally.
		while (msgCount == 0) {
			try {
				msgCount++;

				// 调用api来获取离线消息记录列表
				DataFromServer dfs = RainbowHttpApi.queryGroupInfoByTime(userUId, peerId, null);
				if (dfs == null) {
					AppLog.logDebug(TAG, "离线消息["+peerId + extraId + "]:dfs == null");
				} else {
					if (dfs.isSuccess()) {
						// 解析服务端返回的原始数据
						messageList = OfflineMsgParser.INSTANCE.parseOfflineMsgs((String) dfs.getReturnValue(), peerId, extraId, userUId);
						if (messageList.size() > 0) {
							AppLog.logVerbose(TAG, "离线消息[" + peerId + extraId +"] 第" + msgCount + "次读取成功，共有消息条数：" + messageList.size());

							// 解析消息列表
							parseMessages(appManager, messageList);
						} else {
							AppLog.logVerbose(TAG, "离线消息[" + peerId + extraId +"] 第" + msgCount + "次读取成功，无离线消息：");
						}
					} else {
						AppLog.logVerbose(TAG, "离线消息["+peerId + extraId +"] 第" + msgCount + "次从服务端获取失败");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		AppLog.logVerbose(TAG, "离线消息请求接口["+peerId + extraId + "]结束:" + System.currentTimeMillis());
	}
}
