/*
 * Controls the gift panel's views. It looks them up through findPanelView, creates the send,
 * forget and package pagers, wires the tab buttons and the recharge and exchange buttons, and
 * applies loaded data to them. In read-only mode only the package pager is created, the other two
 * tabs are hidden, and the package tab is preselected. The GiftToolsBase hooks push catalogue data
 * into the send and forget pagers, package data into the package pager, and the score into the
 * score text and GiftDataManager.
 */
package app.gift.ui;

import app.AppContext;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.AppLog;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.gift.model.GiftInPackageMeta;
import com.renvovan.rainbowchat.logic.chat_friend.gift.model.GiftsMeta;

public abstract class GiftToolsWrapper extends GiftToolsBase {
	private final static String TAG = GiftToolsWrapper.class.getSimpleName();

	private boolean readOnly = false;

	private RelativeLayout bottomMainLayout = null;
	private FrameLayout contentLayout = null;

	private SendGiftViewPager sendGiftViewPager = null;
	private ForgetGiftViewPager forgetGiftViewPager = null;
	private PackageGiftViewPager packageGiftViewPager = null;

	private RadioButton sendRadio = null;
	private RadioButton forgetRadio = null;
	private RadioButton packageRadio = null;

	private TextView scoreText = null;
	private TextView giftCountText = null;
	private Button rechargeButton = null;
	private Button exchangeButton = null;

	/**
	 * Package-visible so the exchange listeners can use the activity for dialogs, toasts, strings
	 * and package lookups.
	 */
	Activity activity2 = null;
	private String userUid = null;
	
	public GiftToolsWrapper(boolean readOnly, Activity activity2, String userUid) {
		super(activity2);

		this.readOnly = readOnly;
		this.activity2 = activity2;
		this.userUid = userUid;

		// Runs inside the constructor, so a subclass's findPanelView and dismissPanel are called
		// before that subclass's own constructor body has run.
		this.initViews();
	}
	
	private void initViews() {
		this.bottomMainLayout = (RelativeLayout)findPanelView(R.id.chatting_gift_main_popup_bottomMainRL);
		this.contentLayout = (FrameLayout)findPanelView(R.id.chatting_gift_main_popup_bottomContentFL);

		// In read-only mode sendGiftViewPager and forgetGiftViewPager stay null, so each later use
		// of them sits behind the same readOnly check.
		if(!this.readOnly) {
			// Sending a gift closes the whole panel through dismissPanel.
			this.sendGiftViewPager = new SendGiftViewPager(this.activity2, this.userUid, this) {
				@Override
				protected void onGiftSent() {
					GiftToolsWrapper.this.dismissPanel();
				}
			};

			this.forgetGiftViewPager = new ForgetGiftViewPager(this.activity2, this.userUid);
		}
		// onGiftCountChanged drives the count badge: a count of 0 hides it and 3 shows it with the
		// text 3; the text is updated in both cases.
		this.packageGiftViewPager = new PackageGiftViewPager(this.activity2) {
			@Override
			protected void onGiftCountChanged(int count) {
				// 刷新显示礼品包总件数的控件数字
				// 礼品为零则不显示计数数字
				if(count > 0) {
					GiftToolsWrapper.this.giftCountText.setVisibility(View.VISIBLE);
				} else {
					GiftToolsWrapper.this.giftCountText.setVisibility(View.GONE);
				}
				GiftToolsWrapper.this.giftCountText.setText(String.valueOf(count));
			}
		};

		this.sendRadio = (RadioButton)findPanelView(R.id.radio0);
		this.forgetRadio = (RadioButton)findPanelView(R.id.radio1);
		this.packageRadio = (RadioButton)findPanelView(R.id.radio2);
		if(this.readOnly) {
			this.sendRadio.setVisibility(View.GONE);
			this.forgetRadio.setVisibility(View.GONE);
		}

		this.scoreText = (TextView)findPanelView(R.id.chatting_gift_main_popup_scoreView);
		this.rechargeButton = (Button)findPanelView(R.id.chatting_gift_main_popup_chongzhiBtn);
		this.exchangeButton = (Button)findPanelView(R.id.chatting_gift_main_popup_duihuanBtn);
		this.giftCountText = (TextView)findPanelView(R.id.chatting_gift_main_popup_countView);

		// In normal mode only the send pager starts visible; in read-only mode the package pager
		// is the only pager and stays visible.
		if(!this.readOnly) {
			this.forgetGiftViewPager.setVisibility(View.GONE);
			this.packageGiftViewPager.setVisibility(View.GONE);
		}

		// 装载所有的viewpager到framelayout容器中
		if(!this.readOnly) {
			this.contentLayout.addView(this.sendGiftViewPager
					, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			this.contentLayout.addView(this.forgetGiftViewPager
					, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
		this.contentLayout.addView(this.packageGiftViewPager
				, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		// 装载所有的viewpager切换按钮的监听器（选中时显示对应的viewpager，否则隐藏之）
		this.packageRadio.setOnCheckedChangeListener(this.createCheckedListener(this.packageGiftViewPager));
		// The package tab listener is attached before this branch, so in read-only mode
		// setChecked(true), when it changes the state, shows the package pager and, via
		// onCheckedChangedView, the exchange button.
		if(!this.readOnly) {
			this.sendRadio.setOnCheckedChangeListener(this.createCheckedListener(this.sendGiftViewPager));
			this.forgetRadio.setOnCheckedChangeListener(this.createCheckedListener(this.forgetGiftViewPager));
		} else {
			// 只读模式下默认选中礼品包
			this.packageRadio.setChecked(true);
		}

		// 底部按钮绑定
		this.bindListeners();
	}
	
	private void bindListeners() {
		// “充值”按钮点击监听器
		this.rechargeButton.setOnClickListener(new RechargeClickListener(this));
		// “兑换”按钮点击监听器
		this.exchangeButton.setOnClickListener(new ExchangeClickListener(this));
	}

	@Override
	protected void onCheckedChangedView(View view, boolean b) {
		if(view != null) {
			// Only the package pager affects the exchange button, which is visible exactly while
			// that tab is checked.
			if(view == this.packageGiftViewPager) {
				if(b) {
					this.exchangeButton.setVisibility(View.VISIBLE);
				} else {
					this.exchangeButton.setVisibility(View.GONE);
				}

			}
		}
	}

	@Override
	protected void onGiftInPackageLoaded(GiftInPackageMeta data) {
		if(data != null) {
			// 把礼品包数据交给viewpager去显示
			this.packageGiftViewPager.showPackageGifts(this.activity2, data);
			AppLog.logInfo(TAG, "\u793c\u54c1\u5305\u6570\u636e\u8f7d\u5165\u6210\u529f.");
		}
	}

	@Override
	protected void onGiftsMetaLoaded(GiftsMeta data) {
		// 把礼品数据分发给各viewpager
		if(data != null) {
			if(!this.readOnly) {
				// The package pager gets no catalogue data; in read-only mode only the log line
				// runs.
				this.sendGiftViewPager.loadGifts(this.activity2, data);
				this.forgetGiftViewPager.loadGifts(this.activity2, data);
			}

			AppLog.logInfo(TAG, "\u793c\u54c1\u8f7d\u5165\u6210\u529f.");
		}
	}

	@Override
	protected void onScoreLoaded(int finalScore) {
		this.scoreText.setText(String.valueOf(finalScore));

		// The text shows the raw value, but the stored score is clamped at 0: for example -5 is
		// displayed as -5 while GiftDataManager keeps 0.
		GiftDataManager.getInstance().setScore(finalScore<=0?0:finalScore);
	}

	public void clearReceivedGiftObserver() {
		// Setting null stops received gifts from being handed to this panel's package pager.
		AppContext.getChatAppManager().getChatDataReceiver().setGiftReceivedObserver(null);
	}
	public void registerReceivedGiftObserver() {
		// Received gifts are then delivered to the package pager's observer, so the package view
		// can follow incoming gifts.
		AppContext.getChatAppManager().getChatDataReceiver().setGiftReceivedObserver(this.packageGiftViewPager.getReceivedGiftObserverForGiftToolsUI());
	}

}
