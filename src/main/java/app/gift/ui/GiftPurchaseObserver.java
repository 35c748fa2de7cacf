package app.gift.ui;

import java.util.Observable;
import java.util.Observer;

class GiftPurchaseObserver implements Observer
{
	final SendGiftTask task;

	GiftPurchaseObserver(SendGiftTask task)
	{
		this.task = task;
	}

	/**
	 * The gift price is subtracted from GiftDataManager's score, so a score of 100 and a price of
	 * 30 report 70.
	 */
	@Override
	public void update(Observable o, Object arg)
	{
		//在本地从积分中扣减已送出礼物的价格
		this.task.listener.pager.scoreListener.onScoreLoaded(GiftDataManager.getInstance().getScore() - this.task.listener.gift.getPrice());

		// Runs only after the notification message callback, so onGiftChosen comes after the send
		// has fully finished.
		this.task.listener.pager.onGiftChosen(this.task.listener.gift);
	}
};
