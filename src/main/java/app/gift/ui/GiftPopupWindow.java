/*
 * Shows the gift panel as a full-width popup over an activity. It inflates the panel layout, sizes
 * and styles the window, and builds an anonymous GiftToolsWrapper that looks up its views inside
 * this popup's content and dismisses this popup when asked. Callers then drive the panel through
 * the public methods, which forward to the wrapper to reload the score, refresh all data, or
 * register and clear the received-gift observer.
 */
package app.gift.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.selsatec.android.widget.BasePopupWindow;
import com.renvovan.rainbowchat.R;

import ui.ActivityUtil;

public class GiftPopupWindow extends PopupWindow {

	private View contentView = null;
	
	private boolean dismissOnTouchOutside = false;

	private GiftToolsWrapper toolsWrapper = null;
	
	private String tag = null;

	public GiftPopupWindow(boolean isReadOnly, Activity activity, String otherSideUid) {
		super(activity);

		BasePopupWindow.fitPopupWindowOverStatusBar(this);

		this.dismissOnTouchOutside = isReadOnly;
		this.tag = otherSideUid;

		this.contentView = ((LayoutInflater)activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.chatting_gift_main_popup, null);
		
		// initContentView is called from the constructor, so an overriding subclass runs it before
		// its own fields are initialised and before the wrapper exists.
		this.initContentView(this.contentView);
		
		this.setContentView(contentView);
		
		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			// From Lollipop on, the height is the display height plus the status bar height, so
			// the window reaches over the status bar area; older versions wrap the content.
			this.setHeight(activity.getWindowManager().getDefaultDisplay().getHeight() + ActivityUtil.getStatusBarHeight(activity));
		}
		else{
			this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		}

		this.setFocusable(true);
		this.setAnimationStyle(R.style.widget_choice_item_popup_AnimBottom);
		// 0xb0000000 is black at alpha 0xb0 (176 of 255), which dims the activity behind the
		// panel.
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		
		// 将回调方法绑定在最外层可以点击的其它空白区域上
		this.contentView.setOnTouchListener(this.createOutsideTouchListener());
		
		this.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// The wrapper is built last because its constructor immediately looks up views through
		// findPanelView, which reads contentView; its dismissPanel closes this popup, for example
		// after a gift is sent.
		this.toolsWrapper = new GiftToolsWrapper(isReadOnly, activity, otherSideUid) {
			@Override
			protected View findPanelView(int viewResourceId) {
				return contentView.findViewById(viewResourceId);
			}
			@Override
			protected void dismissPanel() {
				GiftPopupWindow.this.dismiss();
			}
		};
	}
	
	protected void initContentView(View contentView) {}  // 子类可继承此方法来完成自己的初始化
	
	protected View.OnTouchListener createOutsideTouchListener() {
		return new View.OnTouchListener() {
			/**
			 * 触摸抬起位置在真实popup布局顶部以上的区域时关闭本窗口，所有触摸事件均被消费。
			 */
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 获取真实popup布局顶部位置
				int contentTopInPopupWindow = contentView.findViewById(R.id.chatting_gift_main_popup_popupContentLL).getTop();
				// On release, a y above the top of the popup content block dismisses the window,
				// for example y 200 against a top of 600; y 700 does not.
				int touchedY = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					// 触摸位置在真实popup布局顶部以上的区域，则关闭自身
					if (touchedY < contentTopInPopupWindow)
					{
						GiftPopupWindow.this.dismiss();
					}
				}
				// 始终消费此事件
				return true;
			}
		};
	}

	public void refreshScore() {
		this.toolsWrapper.loadScore();
	}

	public void unregisterObserver() {
		this.toolsWrapper.clearReceivedGiftObserver();
	}

	public void registerObserver() {
		this.toolsWrapper.registerReceivedGiftObserver();
	}

	/**
	 * Passes the held meta objects without loading them (fromMemory false); the wrapper's tasks
	 * load them in the background if needed and also reload the score.
	 */
	public void refreshData() {
		this.toolsWrapper.refreshAll(GiftDataManager.getInstance().getGiftsMeta(false)
				, GiftDataManager.getInstance().getGiftInPackageMeta(false, this.getContentView().getContext()));
	}
}
