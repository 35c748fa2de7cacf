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
	 * The score was already set from the server's remaining score in SendGiftTask.onGiftAccepted.
	 */
	@Override
	public void update(Observable o, Object arg)
	{

		// Runs only after the notification message callback, so onGiftChosen comes after the send
		// has fully finished.
		this.task.listener.pager.onGiftChosen(this.task.listener.gift);
	}
};
