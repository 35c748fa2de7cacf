/*
 * Shows one incoming friend request and lets the user accept it, reject it or open the requester's
 * profile. The requester arrives as a RosterElementEntity2 from the intent and is kept in
 * requestEntity, which the package-level click listeners and background tasks read directly. Those
 * tasks call buildProcessRequest for the command body. On success they call setResultWithUid and
 * removeFromRequestList before finishing the screen.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import app.AppContext;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.ChatAppManager;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.im.dto.CMDBody4ProcessFriendRequest;

import text.StringUtils;
import app.util.IntentFactory;
import app.util.AppLog;

import app.alarm.AlarmManager;
import app.alarm.AvatarLoader;

import alarm.AlarmItem;

import java.util.List;

// 好友请求处理页
public class FriendReqProcessActivity extends DataLoadableActivity
{
    private static String TAG = "FriendReqProcessActivity";

    // ====  [START] 以下变量为界面View中的相关变量  ================================================================
	private TextView nicknameView = null;
	private TextView uidAndMailView = null;
	private TextView remarkView = null;
	private ImageView avatarView = null;
	private Button agreeBtn = null;
	private Button rejectBtn = null;
	private LinearLayout profileLayout = null;

	/**
	 * Package-visible so the listeners and tasks of this package can read the requester. It is
	 * assigned in initDataFromIntent.
	 */
	RosterElementEntity2 requestEntity = null;

    // 从首页提醒列表中移除该好友请求对应的提醒
    final void removeFromRequestList(){
        // Each step does nothing when the manager, the data store or the alarm list is missing.
        ChatAppManager cam = AppContext.getChatAppManager();
        if(cam != null) {
            AlarmManager dataStore = cam.getDataStore();
            if (dataStore != null) {
                ArrayListObservable<AlarmItem> dataList = dataStore.getAlarmList();
                if (dataList != null && dataList.getDataList().size() > 0) {
                    List<AlarmItem> alarmList = dataList.getDataList();
                    // Removes, by index, only the first alarm whose data id equals the requester's
                    // uid, then stops.
                    for (int i = 0; i < alarmList.size(); i++) {
                        AlarmItem ai = alarmList.get(i);
                        if (ai != null && ai.getDataId().equals(requestEntity.getUser_uid())) {
                            dataStore.removeAlarm(this, i, true);
                            return;
                        }
                    }
                    return;
                }
            }

        }
    }

    final CMDBody4ProcessFriendRequest buildProcessRequest()
    {
        // 取出本地用户uid
        RosterElementEntity re = AppContext.getChatAppManager().getCurrentRosterElement();

        CMDBody4ProcessFriendRequest processFriendRequest = new CMDBody4ProcessFriendRequest();
        // Needs a logged-in current user. Its uid and nickname go into the command alongside the
        // requester's uid.
        processFriendRequest.setLocalUserUid(re.getUser_uid());
        processFriendRequest.setSrcUserUid(requestEntity.getUser_uid());
        processFriendRequest.setLocalUserNickName(re.getNickname());

        return processFriendRequest;
    }
	/**
	 * 将请求者的uid作为结果返回给上一个界面.
	 */
	final void setResultWithUid()
	{
		Intent intent = new Intent();
		{
			// The requester's uid is returned as a string under this key.
			intent.putExtra("__friendInfoForInit__", requestEntity.getUser_uid());
		}
		this.setResult(RESULT_OK, intent);
	}

	@Override
	protected void initDataFromIntent()
	{
    	// 取出请求者的信息
    	List<Object> dataList = IntentFactory.getFriendReqProcessExtras(this.getIntent());
    	// The first intent extra is taken as the requester entity.
    	this.requestEntity = (RosterElementEntity2)dataList.get(0);
	}

	@Override
	protected void initListeners()
	{
		this.agreeBtn.setOnClickListener(new AgreeClickListener(this));
		this.rejectBtn.setOnClickListener(new RefuseClickListener(this));
		this.profileLayout.setOnClickListener(new ProfileClickListener(this));
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		// 用于显示自定义标题栏
		this.customeTitleBarResId = R.id.sns_friend_request_process_form_titleBar;
		setContentView(R.layout.sns_friend_request_process_form);

		// 取得View中的对应组件的引用
		this.nicknameView = (TextView) findViewById(R.id.sns_friend_request_process_form_nicknameView);
		this.uidAndMailView = (TextView) findViewById(R.id.sns_friend_request_process_form_uidAndMailView);
		this.remarkView = (TextView) findViewById(R.id.sns_friend_request_process_form_bzView);
		this.agreeBtn = (Button) findViewById(R.id.sns_friend_request_process_form_agreeBtn);
		this.rejectBtn = (Button) findViewById(R.id.sns_friend_request_process_form_rejectBtn);
		this.avatarView = (ImageView) findViewById(R.id.sns_friend_request_process_form_faceView);
		this.profileLayout=(LinearLayout)findViewById(R.id.sns_friend_request_person_info_LL);

		// *** 标题栏
		this.setTitle(R.string.sns_friend_request_process_form_title);
    	// Nothing is fetched on create. The screen is drawn from the entity passed in the intent,
    	// and queryData returns null.
    	this.setLoadDataOnCreate(false);
    	refreshToView(this.requestEntity);
    	//显示头像
		String avatorFileName = requestEntity.getUser_uid() + "_pic.jpg";
        AvatarLoader.loadAvatarIfNamed(FriendReqProcessActivity.this
                , requestEntity.getUser_uid()
                , avatorFileName
                , avatarView
                , 30
                , R.drawable.default_avatar_yuan, true, true, requestEntity.getNickname());

	}

	@Override
	protected DataFromServer queryData(String... requestCommond)
	{
		return null;
	}

	@Override
	protected void refreshToView(Object dateToView)
	{
		if(dateToView != null && dateToView instanceof RosterElementEntity2)
    	{
			RosterElementEntity2 re = (RosterElementEntity2)dateToView;

			this.nicknameView.setText(re.getNickname());
			this.uidAndMailView.setText(re.getUser_uid());
			// The optional ex1 value is shown as the request message only when present and
			// non-empty. Otherwise remarkView is left unchanged.
			if(requestEntity.getEx1() != null && !StringUtils.isEmpty(String.valueOf(requestEntity.getEx1())))
                remarkView.setText(String.valueOf(requestEntity.getEx1()));
		}
    	else
    	{
			AppLog.logError(TAG, "dateToView=" + dateToView);
			WidgetUtils.showToast(this, "dateToView=" + dateToView, WidgetUtils.ToastType.WARN);
    	}
	}

}
