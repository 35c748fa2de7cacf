package app.gift.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.renvovan.mall.logic.score.RechargeActivity;

class RechargeClickListener implements DialogInterface.OnClickListener
{
	final SendGiftTask task;

	RechargeClickListener(SendGiftTask task)
	{
		this.task = task;
	}

	/**
	 * The recharge result comes back to this activity's onActivityResult with request code 1003.
	 * Any handler there must check for the same value.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		this.task.listener.pager.activity.startActivityForResult(new Intent(this.task.listener.pager.activity, RechargeActivity.class), 1003);
	}
};
