/*
 * Lets the user invite someone by mail. An address from the intent is filled into the field, and
 * loading on create is turned off. The send button uses InviteClickListener to check the field and
 * start SendInviteTask. The task sends the trimmed address with the local user's nickname, mail
 * and UID through RainbowHttpApi, then shows a success dialog.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import app.AppContext;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.LoadingTask;
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import app.util.IntentFactory;

/**
 * 本类是通过邮件邀请朋友信息表单界面的代码控制实现.
 *
 * */
public class InviteFriendActivity extends DataLoadableActivity {
	
	/**
	 * Package-visible so InviteClickListener can read the field and set errors on it.
	 */
	EditText mailEdit = null;
	private TextView sendButton = null;
	/**
	 * Read in initDataFromIntent and copied into the field in initViews only when not null.
	 */
	private String inviteMail = null;
	
	@Override
	protected void initDataFromIntent(){
		// 需要填充的邮箱地址
		this.inviteMail = IntentFactory.getSendToMail(this.getIntent());
	}
	
	@Override
	protected void initListeners() {
		sendButton.setOnClickListener(new InviteClickListener(this));
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		customeTitleBarResId = R.id.sns_invite_friend_form_titleBar;
		this.setContentView(R.layout.sns_invite_friend_withmail_form);
		
		this.mailEdit = (EditText) findViewById(R.id.invite_friend_form_sendToMailEdit);
		this.sendButton = (TextView) findViewById(R.id.invite_friend_form_sendBtn);
		
		setTitle(R.string.sns_invite_friend_form_title);

		// 不用异步线程自动方法来刷新界面
		this.setLoadDataOnCreate(false);

		// 填充好友邮箱
		if(this.inviteMail != null){
			this.mailEdit.setText(this.inviteMail);
		}
	}

	@Override
	protected void refreshToView(Object result){

	}

	@Override
	protected DataFromServer queryData(String... params) {
		return null;
	}

	class SendInviteTask extends LoadingTask<String, Integer, DataFromServer> {
		
		public SendInviteTask() {
			super(InviteFriendActivity.this, InviteFriendActivity.this.$$(R.string.general_loading));
		}

		@Override
		protected DataFromServer doInBackground(String... params) {
			// Trims the field the same way the listener did before checking it, so the address
			// sent is the one that passed.
			DataFromServer ret = RainbowHttpApi.sendMailToContact(
							String.valueOf(mailEdit.getText()).trim(), 
							AppContext.getInstance().getLocalUserInfo().getNickname(), 
							AppContext.getInstance().getLocalUserInfo().getUser_mail(),
							AppContext.getInstance().getLocalUserInfo().getUser_uid() );

			return ret;
		}
		
		@Override
		protected void onPostExecuteImpl(Object result) {
			// No dialog is built once the activity is finishing.
			if(InviteFriendActivity.this != null && !InviteFriendActivity.this.isFinishing()) {
				new AlertDialogBuilder(InviteFriendActivity.this)
				.setTitleRes(R.string.general_tip)
				.setMessageRes( R.string.sns_invite_friend_form_send_invite_success_message )
				.setPositiveButtonRes(R.string.general_ok, null)
				.show();
			}
		}
	}
}
