/*
 * Yes-button handler of the send-gift confirm dialog. It starts a SendGiftTask that sends the
 * chosen gift from the local user to the pager's userUid. When no local user info is available, it
 * shows a warning toast instead.
 */
package app.gift.ui;

import app.AppContext;

import android.content.DialogInterface;

import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.gift.model.Gift;

class SendConfirmListener implements DialogInterface.OnClickListener
{
	final SendGiftViewPager pager;
	final Gift gift;

	SendConfirmListener(SendGiftViewPager pager, Gift gift)
	{
		this.pager = pager;
		this.gift = gift;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{		
		RosterElementEntity rosterElementEntity = AppContext.getInstance().getLocalUserInfo();
		if(rosterElementEntity != null)
		{
			String fromUid = rosterElementEntity.getUser_uid();
			String toUid = pager.userUid;
			String giftIdent = gift.getGift_ident();
			// Passing this listener lets SendGiftTask reach the pager and the gift when its result
			// callbacks run.
			SendGiftTask sendGiftTask = new SendGiftTask(SendConfirmListener.this, pager.activity, fromUid, toUid, giftIdent);
			sendGiftTask.execute();
		}
		else
		{
			WidgetUtils.showToast(pager.activity
					, pager.activity.getString(R.string.chatting_gift_send_for_faild2)
					, WidgetUtils.ToastType.WARN);
		}
	}
};
