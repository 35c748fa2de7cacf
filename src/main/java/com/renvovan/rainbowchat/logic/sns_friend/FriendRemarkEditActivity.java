/*
 * Lets the user edit the remark, mobile number and extra description kept for one friend. The
 * friend's uid comes from the intent, and the existing values come from the local friends list
 * rather than a server query; they fill the three inputs. Every text change compares the trimmed
 * inputs with the stored values again, so the title-bar save button is enabled only when something
 * differs. Saving runs SubmitRemarkTask. On a "1" reply it writes the values back to the local
 * cache, updates the chat alarm title, broadcasts the change and closes with RESULT_OK.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import app.AppContext;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.ProgressAsyncTask;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.sns_group.GroupMemberActivity;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import text.StringUtils;
import app.util.IntentFactory;
import app.util.AppLog;
import app.util.AppHelper;
import app.util.BroadcastHelper;

import app.alarm.AlarmManager;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

// 备注编辑页
public class FriendRemarkEditActivity extends DataLoadableActivity
{
    // ====  [START] 以下变量为View中的相关变量  ================================================================
	private EditText remarkEdit = null;
	private EditText mobileNumEdit = null;
	private EditText moreDescEdit = null;
	private TextView remarkLengthCountView = null; // 用来显示输入框中当前已输入的字符数/最大可输入字符数
	private TextView mobileNumLengthCountView = null; // 用来显示输入框中当前已输入的字符数/最大可输入字符数
	private TextView moreDescLengthCountView = null; // 用来显示输入框中当前已输入的字符数/最大可输入字符数
    private Button okButton = null;
    // ====  [END] 以上变量为View中的相关变量  ================================================================

    // ====  [START] 以下变量为数据相关变量  ================================================================
    private String friendUid = null;
    /**
     * Snapshot of the friend taken from the local friends list. The inputs are compared against
     * its values, and it is updated in place after a successful save.
     */
    private RosterElementEntity2 friendInfo = null;
    // ====  [END] 以上变量为数据相关变量  ================================================================

    private static final String TAG = FriendReqProcessActivity.class.getSimpleName();

    // 设置okbutton初始状态（即无任何实际事件时的）
    private void _resetOkButton()
    {
    	// The disabled state also restores the save label, so the button always returns to the
    	// same idle look.
    	GroupMemberActivity.setButtonEnabled(this, okButton, false);
    	this.okButton.setText(this.$$(R.string.general_save));
    }

    // 设置okbutton为可用状态
    private void _setOkButtonEnable(boolean isEnable)
    {
    	// Enabling only changes the enabled state. Disabling goes through the reset so the label
    	// is restored as well.
    	if(isEnable)
    	{
    		GroupMemberActivity.setButtonEnabled(this, okButton, true);
    	}
    	else
    		this._resetOkButton();
    }

    // 判断备注是否被修改
    private boolean isRemarkChanged()
    {
    	// Without the friend's data there is nothing to compare, so the save button stays
    	// disabled.
    	if(friendInfo == null)
    		return false;

    	String remark  = remarkEdit.getText().toString().trim();
    	String mobileNum  = mobileNumEdit.getText().toString().trim();
    	String moreDesc = moreDescEdit.getText().toString().trim();

    	// 原备注
    	String oldRemark = friendInfo.getFriendRemark();
    	// 原手机号
    	String oldMobileNum = friendInfo.getFriendMobileNum();
    	// 原更多描述
    	String oldMoreDesc = friendInfo.getFriendMoreDesc();

    	// Inputs are trimmed but stored values are not, and a null stored value counts as
    	// unchanged when the input is empty. For example, stored "Tom" with input " Tom " is
    	// unchanged, while stored "Tom" with an empty input is a change, so clearing a field can
    	// be saved.
    	boolean remarkChanged = (oldRemark != null && !oldRemark.equals(remark))
    			||
    			(oldRemark == null && !StringUtils.isEmpty(remark));

    	boolean mobileNumChanged = (oldMobileNum != null && !oldMobileNum.equals(mobileNum))
    			||
    			(oldMobileNum == null && !StringUtils.isEmpty(mobileNum));

    	boolean moreDescChanged = (oldMoreDesc != null && !oldMoreDesc.equals(moreDesc))
    			||
    			(oldMoreDesc == null && !StringUtils.isEmpty(moreDesc));

    	// A difference in any one of the three fields is enough to enable saving.
    	return remarkChanged || mobileNumChanged || moreDescChanged;
    }

    private void updateOkButtonState()
    {
    	//可能变化有：1）新、老备注有变化时、2）手动清空全部备注时
    	this._setOkButtonEnable(this.isRemarkChanged());
    }

    @Override
	protected void initDataFromIntent()
	{
    	// 取出好友的uid
    	List<Object> dataList = IntentFactory.getFriendRemarkExtras(this.getIntent());
    	// The uid is the first element of the remark extras. A null uid skips the friends-list
    	// lookup in initViews and leads to the invalid-data alert.
    	this.friendUid = (String)dataList.get(0);
    }

	@Override
	protected void initListeners()
	{
    	// *** 保存好友备注
        this.okButton.setOnClickListener(new RemarkSaveClickListener(this));

        // *** 添加"备注输入框"的内容变化监听器
        this.remarkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s)
            {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            	// 内容有变化，则重新判断保存按钮是否可用
            	updateOkButtonState();
            }
        });

        // *** 添加"手机输入框"的内容变化监听器
        this.mobileNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s)
            {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            	// 内容有变化，则重新判断保存按钮是否可用
            	updateOkButtonState();
            }
        });

        // *** 添加"更多描述输入框"的内容变化监听器
        this.moreDescEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s)
            {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            	// 内容有变化，则重新判断保存按钮是否可用
            	updateOkButtonState();
            }
        });

    	// 将各输入框与其字数显示组件关联起来
    	WidgetUtils.setInputLengthCounter(this.remarkEdit, this.remarkLengthCountView);
    	WidgetUtils.setInputLengthCounter(this.mobileNumEdit, this.mobileNumLengthCountView);
    	WidgetUtils.setInputLengthCounter(this.moreDescEdit, this.moreDescLengthCountView);
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		// 用于显示自定义标题栏
		this.customeTitleBarResId = R.id.sns_friend_remark_edit_form_titleBar;
		setContentView(R.layout.sns_friend_remark_edit_form);

		// 取得View中的对应组件的引用
		this.remarkEdit = (EditText) findViewById(R.id.sns_friend_remark_edit_form_remarkView);
		this.mobileNumEdit = (EditText) findViewById(R.id.sns_friend_remark_edit_form_mobileNumView);
		this.moreDescEdit = (EditText) findViewById(R.id.sns_friend_remark_edit_form_moreDescView);
		this.remarkLengthCountView = (TextView) findViewById(R.id.sns_friend_remark_edit_form_remarkLengthCountView);
		this.mobileNumLengthCountView = (TextView) findViewById(R.id.sns_friend_remark_edit_form_mobileNumLengthCountView);
		this.moreDescLengthCountView = (TextView) findViewById(R.id.sns_friend_remark_edit_form_moreDescLengthCountView);

		// The save action lives in the custom title bar's right button, not in the form layout.
		this.okButton = this.getCustomeTitleBar().getRightGeneralButton();
		GroupMemberActivity.setButtonStyle(this, this.okButton);

		// *** 默认设置保存按钮为不可用
		this._setOkButtonEnable(false);

		// *** 标题栏
		this.setTitle(R.string.sns_friend_remark_edit_title);

    	// No server load happens on create. The friend's values come from the local friends list
    	// below, and queryData returns null.
    	this.setLoadDataOnCreate(false);

    	// 取已有备注值对象
    	if(friendUid != null)
    		this.friendInfo = AppContext.getChatAppManager().getFriendsListProvider().getByUid(friendUid);
    	// On missing data an alert is shown and the activity is finished. refreshToView still runs
    	// afterwards and takes its logging branch for the null.
    	if(friendInfo == null)
    	{
			AppLog.logError(TAG, "this.friendInfo == null！");
			WidgetUtils.showAlert(this
					, $$(R.string.general_prompt)
					, $$(R.string.sns_friend_remark_edit_hint_for_invalide_data));
			this.finish();
    	}

    	refreshToView(this.friendInfo);
	}

	@Override
	protected DataFromServer queryData(String... requestCommond)
	{
		// Always null, because this screen never loads from the server.
		return null;
	}

	@Override
	protected void refreshToView(Object dateToView)
	{
		// Setting the three inputs fires the text watchers if they are already attached. Since the
		// values equal the stored ones, the save button stays disabled.
		if(dateToView != null && dateToView instanceof RosterElementEntity2)
    	{
			RosterElementEntity2 re = (RosterElementEntity2)dateToView;

			this.remarkEdit.setText(re.getFriendRemark());
			this.mobileNumEdit.setText(re.getFriendMobileNum());
			this.moreDescEdit.setText(re.getFriendMoreDesc());
    	}
    	else
    	{
			AppLog.logError(TAG, "dateToView=" + dateToView);
			WidgetUtils.showToast(this, "dateToView=" + dateToView, WidgetUtils.ToastType.WARN);
    	}

    	// *** 让备注内容框光标自动移动到文本末尾
		if(this.remarkEdit.getText() != null)
		{
			this.remarkEdit.setSelection(this.remarkEdit.getText().length());
		}

		// 为了把键盘弹出来，手动设置remarkEdit控件上获取点（否则不这样设置，可能会因为获得点在了别的控件上而
		// 导致键盘默认隐藏）
		this.remarkEdit.requestFocus();
	}

	/**
     * 保存备注的异步任务.
     *
     */
	class SubmitRemarkTask extends ProgressAsyncTask<Object, Integer, DataFromServer>
    {
    	/**
    	 * Shows a progress indicator with the submitting text while the task runs.
    	 */
    	public SubmitRemarkTask()
    	{
    		super(FriendRemarkEditActivity.this, FriendRemarkEditActivity.this.$$(R.string.general_submitting));
    	}

    	@Override
    	protected void onPostExecuteImpl(Object dataFromServer)
    	{
    		String updateRS = ((String)dataFromServer);
    		// Only the reply "1" counts as success. Any other value, including null, shows the
    		// failure toast and leaves the form open for another try.
    		if("1".equals(updateRS))
    		{
    			WidgetUtils.showToast(FriendRemarkEditActivity.this, FriendRemarkEditActivity.this.$$(R.string.general_update_successfully), WidgetUtils.ToastType.OK);

    			// 顺便把更新结果写到备注缓存
				friendInfo.setFriendRemark(remarkEdit.getText().toString().trim());
				friendInfo.setFriendMobileNum(mobileNumEdit.getText().toString().trim());
				friendInfo.setFriendMoreDesc(moreDescEdit.getText().toString().trim());
				// 写回本地好友缓存（好友列表由它重新加载），并通知好友列表刷新
				AppContext.getChatAppManager().getFriendsListProvider().removeFromLocalCache(friendInfo.getUser_uid());
				AppContext.getChatAppManager().getFriendsListProvider().persistEntry(friendInfo);
				EventBus.getDefault().post("updateOnlineNotice");

    			// 并更新对应alarm中的标题
    			AlarmManager dataStore = AppContext.getChatAppManager().getDataStore();
    			if(dataStore != null)
    			{
    				// The chat alarm for this friend gets the display name that now includes the
    				// new remark.
    				dataStore.updateAlarmTitleAt(AlarmManager.ALARM_TYPE_FRIEND_CHAT, friendInfo.getUser_uid(), friendInfo.getNickNameWithRemark(), true);
    			}

    			// 通知备注显示名称已变更
    			BroadcastHelper.sendRemarkChanged(AppContext.getContext(), friendInfo.getUser_uid(), friendInfo.getNickNameWithRemark());

        		// RESULT_OK is set before finish so the caller learns that the remark changed.
        		FriendRemarkEditActivity.this.setResult(Activity.RESULT_OK);

        		FriendRemarkEditActivity.this.finish();
    		}
    		else
    		{
    			WidgetUtils.showToast(FriendRemarkEditActivity.this, FriendRemarkEditActivity.this.$$(R.string.general_update_fail), WidgetUtils.ToastType.ERROR);
    		}
    	}

    	@Override
		protected DataFromServer doInBackground(Object... argument0)
		{
			// 取出本地用户信息
			RosterElementEntity re = AppContext.getChatAppManager().getCurrentRosterElement();
			if(re != null)
			{
				// Submits the three trimmed inputs together with the current user's uid and the
				// friend's uid. The reply is handed to onPostExecuteImpl.
				return RainbowHttpApi.sendFriendRequest(remarkEdit.getText().toString().trim()
						, mobileNumEdit.getText().toString().trim()
						, moreDescEdit.getText().toString().trim(), re.getUser_uid(), friendUid);
			}
			else
			{
				// Without a logged-in user, a fatal error is shown and a default failure object is
				// returned instead of making the request.
				AppHelper.showFatalError(context);
				return DataFromServer.createDefaultFailed();
			}
		}
    }
}
