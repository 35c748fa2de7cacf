/*
 * Observer that reacts to a received-gift notification by looking up the gift's details and
 * showing a toast with its name and price. The notification data is an Object array whose first
 * slot holds the gift id. The gift metadata is fetched by GiftsMetaLoadTask without a progress
 * indicator, and that task's result observer does the lookup and shows the toast.
 */
package app.chat3;

import android.app.Activity;

import com.selsatec.android.ObserverAdapter;
import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.gift.model.Gift;
import com.renvovan.rainbowchat.logic.chat_friend.gift.model.GiftInPackageMeta;
import com.renvovan.rainbowchat.logic.chat_friend.gift.model.GiftsMeta;

import app.gift.ui.GiftDataManager;

import java.text.MessageFormat;
import java.util.Observable;
import java.util.Observer;

/**
 * 接收到礼品后的通用处理 Observer。
 * 收到礼品通知时，使用toast给出到账礼品的详情提示。
 */
public class GiftReceivedHandler  extends ObserverAdapter
{
	private Activity activity = null;
	
	public GiftReceivedHandler(Activity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void updateInMain(Observable o, Object arg)
	{
		Object[] params = (Object[])arg;
		final String giftId = (String)params[0];
		GiftInPackageMeta gaginfo = (GiftInPackageMeta)params[1];
		
		new GiftDataManager.GiftsMetaLoadTask(activity)
			.setShowProgress(false)
			.execute(GiftDataManager.getInstance().getGiftsMeta(false), new Observer()
			{
				@Override
				public void update(Observable o,
						Object arg)
				{
					GiftsMeta bgm = (GiftsMeta)arg;
					// A gift id missing from the loaded metadata yields null, and then no toast is
					// shown.
					Gift gift = bgm.getGift(giftId);

					if (gift != null)
					{
						WidgetUtils.s(activity, MessageFormat.format(
								activity.getString(R.string.chatting_gift_received_hint)
								, gift.getGift_name(), gift.getPrice())
								, WidgetUtils.ToastType.OK);
					}
				}
			});
	}
}
