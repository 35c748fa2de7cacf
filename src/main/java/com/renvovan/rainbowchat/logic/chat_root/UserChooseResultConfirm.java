/*
 * Shows a confirmation dialog for sending a chosen contact card to a recipient, with an optional
 * message typed into the form. The constructor inflates the form, fills in the recipient's
 * nickname and ID and the card's nickname, then shows the dialog at once. Subclasses supply the
 * head-icon loading and the send and cancel actions through the four abstract methods.
 */
package com.renvovan.rainbowchat.logic.chat_root;

import app.AppContext;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.logic.chat_root.model.ContactMeta;

/**
 * 把“通过用户选择界面选定的选择结果”作最终确认的表单，
 * 确认后可附带一段留言发送。
 */
public abstract class UserChooseResultConfirm {

	/**
	 * Building an instance is what shows the dialog. loadHeadIcon is called from here, so it runs
	 * before any subclass constructor body or field initializer, and a subclass must not rely on
	 * its own fields in that method.
	 */
	public UserChooseResultConfirm(Activity father
			, String toUserNickName
			, String toUserNameId
			, ContactMeta sendContactMeta) {
		LayoutInflater inflater = father.getLayoutInflater();//获取 LayoutInflater 实例
		// If the activity already holds a view with the form's container ID, the form is attached
		// to it and inflate returns that container. Otherwise the newly inflated form itself is
		// returned.
		View serialNumber = inflater.inflate(
				R.layout.chatting_send_contact_confirm_form
				, (ViewGroup)father.findViewById(R.id.chatting_send_contact_confirm_form_LL)) ;
		ImageView headIcon = (ImageView)serialNumber.findViewById(R.id.chatting_send_contact_confirm_form_toImageView);
		TextView toNickNameView = (TextView)serialNumber.findViewById(R.id.chatting_send_contact_confirm_form_toNameView);
		TextView toNameIdView = (TextView)serialNumber.findViewById(R.id.chatting_send_contact_confirm_form_toIdView);
		TextView toContactNickNameView = (TextView)serialNumber.findViewById(R.id.chatting_send_contact_confirm_form_contactNickNameView);
		// Final so both button listeners can read what was typed.
		final EditText toSayEdit= (EditText)serialNumber.findViewById(R.id.chatting_send_contact_confirm_form_toSayEdit);

		loadHeadIcon(headIcon);
		toNickNameView.setText(toUserNickName);
		// For a world-chat recipient a fixed notice follows "ID: " in place of the raw value.
		toNameIdView.setText("ID: "+(GroupEntity.isWorldChat(toUserNameId)?"世界频道无ID":toUserNameId));
		toContactNickNameView.setText(sendContactMeta.getNickName());

		DialogInterface.OnClickListener listener_sendMC
				= new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The message text goes to doClickOK first. afterClickOK then gets the edit box
				// itself, once the send action has run.
				doClickOK(toSayEdit.getText().toString());
				afterClickOK(toSayEdit);
			}
		};
		DialogInterface.OnClickListener listener_sendCancel
				= new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				doClickCancel(toSayEdit);
			}
		};

		// The positive label comes from the application context and the negative one from the
		// activity. setCanceledOnTouchOutside is applied to the dialog that show() returns, so a
		// touch outside it won't dismiss the form.
		new AlertDialogBuilder(father)
				.setTitle(null)
				.setView(serialNumber)
				.setPositiveButton(AppContext.getInstance().getString(R.string.chat_send_message), listener_sendMC)
				.setNegativeButton(father.getResources().getString(R.string.general_cancel), listener_sendCancel)
				.show()
				.setCanceledOnTouchOutside(false);
	}

	protected abstract void loadHeadIcon(ImageView headIcon);
	protected abstract void doClickOK(String text);
	protected abstract void afterClickOK(EditText toSayEdit);
	protected abstract void doClickCancel(EditText toSayEdit);
}
