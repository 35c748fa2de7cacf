/*
 * Checks the mail field of InviteFriendActivity when send is tapped. Empty text gets one error, an
 * invalid address another, and only valid input starts a new SendInviteTask.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import android.view.View;

import com.selsatec.android.InputUtils;
import com.renvovan.rainbowchat.R;

class InviteClickListener
implements View.OnClickListener
{
	final InviteFriendActivity activity;
	
	 /**
	     * 构造方法.
	     */
	    InviteClickListener(InviteFriendActivity context)
	    {
	        this.activity = context;
	    }

		@Override
		public void onClick(View v) {
			{
				// Text is trimmed first, so whitespace alone counts as empty.
				if( String.valueOf(activity.mailEdit.getText()).trim().length() <= 0)
				{
					// 错误信息提示
					activity.mailEdit.setError(activity.$$(R.string.sns_invite_friend_form_send_mail_hint));
				}
				// 是否邮箱格式验证
				else if( !InputUtils.isValidEmail(String.valueOf(activity.mailEdit.getText()).trim()) )
				{
					// 错误信息提示
					activity.mailEdit.setError(activity.$$(R.string.sns_invite_friend_form_validate_mail_not_format));
				}
				else
				{
					// 发送
					activity.new SendInviteTask().execute();
				}
			}	
			
		}
}
