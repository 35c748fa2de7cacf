/*
 * Result handling for sending a gift: the superclass task runs the request and calls one of three
 * hooks with a count. Each hook first forwards that count to the pager's scoreListener, then shows
 * its outcome. Replaced shows a send-failed dialog, updated shows a not-enough-score dialog whose
 * yes button opens recharge, and accepted shows a success toast, calls onGiftSent and sends a gift
 * notification message to the recipient.
 */
package app.gift.ui;

import android.content.Context;

import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.renvovan.rainbowchat.R;

import app.chat3.OutgoingMessageHelper;

import java.text.MessageFormat;

class SendGiftTask extends GiftDataManager.GiftReceiveTask
{
	final SendConfirmListener listener;

	SendGiftTask(SendConfirmListener listener, Context context, String fromUid, String toUid, String giftIdent)
	{
		super(context, fromUid, toUid, giftIdent);
		this.listener = listener;
	}

	/**
	 * Only forwards currCount to onScoreLoaded; no subtraction happens here.
	 */
	private void deductScore(int currCount)
	{
		this.listener.pager.scoreListener.onScoreLoaded(currCount);
	}
	
	@Override
	protected void onGiftRecordReplaced(int currCount)
	{
		deductScore(currCount);
		
		//送礼失败
		new AlertDialogBuilder(this.listener.pager.activity)
		.setTitle(R.string.general_prompt)
		.setMessage(MessageFormat.format(this.listener.pager.activity.getString(R.string.chatting_gift_send_for_faild), this.listener.gift.getGift_name())) 
		.setPositiveButton(R.string.general_got_it,null)						
		.show();
	}	
	
	@Override
	protected void onGiftRecordUpdated(int currCount)
	{
		deductScore(currCount);
	
		new AlertDialogBuilder(this.listener.pager.activity)
		.setTitle(R.string.general_prompt)
		.setMessage(this.listener.pager.activity.getString(R.string.chatting_gift_send_for_score_not_enough))
		.setPositiveButton(R.string.general_yes, new RechargeClickListener(this))
		.setNegativeButton(this.listener.pager.activity.getString(R.string.general_no), null)
		.show();
	}
	
	@Override
	protected void onGiftAccepted(int currCount)
	{
		WidgetUtils.showToast(this.listener.pager.activity,
				MessageFormat.format((this.listener.pager.activity.getString(R.string.chatting_gift_after_send_hint)),this.listener.gift.getGift_name()),
				WidgetUtils.ToastType.OK);
		this.listener.pager.onGiftSent();
		
		deductScore(currCount);
		
		//给对方发送一条消息通知
		OutgoingMessageHelper.sendGiftForSend(this.listener.pager.activity
				, this.listener.pager.userUid
				, this.listener.gift.getGift_ident()
				, new GiftPurchaseObserver(this));
	}
};
