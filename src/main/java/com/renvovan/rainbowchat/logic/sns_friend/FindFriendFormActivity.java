/*
 * Builds the add-friend screen, where the user types an account to search for. initViews looks up
 * every widget, hides the choice between random and exact search, forces exact search and
 * schedules the keyboard to appear. initListeners wires the customer-service, search and mode
 * buttons, and sends the keyboard's search action to the search button. The package-visible radios
 * and uidEdit are read by SearchClickListener, so they must be found in initViews before any click
 * arrives. queryData returns null and load on create is turned off, so this screen fetches nothing
 * itself.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import app.AppContext;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selsatec.android.InputUtils;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.ChatAppManager;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;

import java.text.MessageFormat;

/**
 * “添加朋友”界面。
 */
public class FindFriendFormActivity extends DataLoadableActivity {
	
    private ViewGroup randomSearchLayout = null;
    private ViewGroup strictSearchLayout = null;
    
	/**
	 * Package-visible so SearchClickListener can see which search mode is checked.
	 */
	RadioButton randomSearchRadio = null;
	RadioButton strictSearchRadio = null;
	
	/**
	 * Online-status choices for random search; SearchClickListener turns them into a filter code.
	 */
	RadioButton randomOnlineAllRadio = null;
	RadioButton randomOnlineRadio = null;
	private RadioButton randomOfflineRadio = null;
	
	/**
	 * Gender choices for random search; SearchClickListener turns them into a filter code.
	 */
	RadioButton randomGenderAllRadio = null;
	RadioButton randomMaleRadio = null;
    private RadioButton randomFemaleRadio = null;
    
	/**
	 * Holds the account typed for exact search; SearchClickListener trims it and then validates
	 * it.
	 */
	EditText uidEdit = null;
	private Button searchButton = null;
	
    @Override
	protected DataFromServer queryData(String... params) {
		// Nothing is fetched for this form, which is why refreshToView below is empty.
		return null;
	}

	@Override
	protected void refreshToView(Object obj) {}
	
	@Override
	protected void initViews(final Bundle savedInstanceState) {
		this.customeTitleBarResId = R.id.sns_add_friend_form_random_titleBar;
		this.setContentView(R.layout.sns_find_friend_form_all);
		
		randomSearchLayout = (ViewGroup) findViewById(R.id.sns_add_friend_form_random_search_LL);
        strictSearchLayout = (ViewGroup) findViewById(R.id.sns_add_friend_form_strict_search_LL);
        
		randomSearchRadio = (RadioButton) findViewById(R.id.sns_add_friend_form_random_search_radio);
		strictSearchRadio = (RadioButton) findViewById(R.id.sns_add_friend_form_strict_search_radio);
		
        randomOnlineAllRadio = (RadioButton) findViewById(R.id.sns_add_friend_form_random_search_isonline_all_radio);
		randomOnlineRadio = (RadioButton) findViewById(R.id.sns_add_friend_form_random_search_online_radio);
        randomOfflineRadio = (RadioButton) findViewById(R.id.sns_add_friend_form_random_search_offline_radio);
        
        randomGenderAllRadio = (RadioButton) findViewById(R.id.sns_add_friend_form_random_search_gender_all_radio);
        randomMaleRadio = (RadioButton) findViewById(R.id.sns_add_friend_form_random_search_male_radio);
        randomFemaleRadio = (RadioButton) findViewById(R.id.sns_add_friend_form_random_search_female_radio);
        
		uidEdit = (EditText) findViewById(R.id.sns_add_friend_form_strict_uidEdit);
		searchButton = (Button) findViewById(R.id.sns_add_friend_form_search_btn);
    
		setTitle(R.string.sns_find_firend_form_title);
		
		// 隐藏搜索方式的选择，只使用精确搜索
		{
			((ViewGroup)strictSearchRadio.getParent()).setVisibility(View.GONE);
			// The layouts are set directly here instead of relying on onStrictSearchToggled, which
			// runs only once initListeners has attached it.
			strictSearchRadio.setChecked(true);
			randomSearchLayout.setVisibility(View.GONE);
			strictSearchLayout.setVisibility(View.VISIBLE);
		}
		
		this.setLoadDataOnCreate(false);
		
		// The hint gets the current user's friend limit, or "1" when there is no current user
		// entry, and no text at all when the manager is null; the view is hidden just below in
		// every case.
		ChatAppManager app = AppContext.getChatAppManager();
		if(app != null)
		{
			RosterElementEntity ree = app.getCurrentRosterElement();
			if(ree != null)
			{
				((TextView)findViewById(R.id.sns_add_friend_form_random_hintView)).setText(MessageFormat.format($$(R.string.sns_find_firend_form_random_search_hint)
						, ree.getMaxFriend()));
			}
			else
				((TextView)findViewById(R.id.sns_add_friend_form_random_hintView)).setText(MessageFormat.format($$(R.string.sns_find_firend_form_random_search_hint)
					, "1"));
		}
		
		((TextView)findViewById(R.id.sns_add_friend_form_random_hintView)).setVisibility(View.GONE);
		
		// 延迟200毫秒后显示键盘
		uidEdit.postDelayed(new Runnable(){
			@Override
			public void run() 
			{
				showUidInputKeyboard();
			}}
		, 200);
	}
	
    /**
     * 弹出“UID手动输入框”的键盘.
     */
    private void showUidInputKeyboard()
    {
    	// Focus is taken first so the keyboard opened by InputUtils.showKeyboard targets uidEdit.
    	uidEdit.requestFocus();
    	uidEdit.performClick();
    	InputUtils.showKeyboard(this, uidEdit);
    }
	
	@Override
	protected void initListeners() {		
		// 设置“客服”按钮的事件处理
		findViewById(R.id.tv_go_customer).setOnClickListener(new CustomerServiceClickListener(this));
		
		// Each handler acts only when its radio becomes checked, so the unchecked callback from
		// the other radio leaves the layouts alone.
		randomSearchRadio.setOnCheckedChangeListener((cb, checked)-> onRandomSearchToggled(cb, checked));
		strictSearchRadio.setOnCheckedChangeListener((cb, checked)-> onStrictSearchToggled(cb, checked));
		
		// SearchClickListener reads this activity's radios and uidEdit when it runs.
		searchButton.setOnClickListener(new SearchClickListener(this));
		
		uidEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// The keyboard's search key becomes a click on searchButton, so it passes the same
				// click-interval check as a tap. Returning true consumes the action; any other
				// action returns false and gets default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					searchButton.performClick();
					return true;
				}
				return false;
			}
		});		
	}
	
	private void onRandomSearchToggled(CompoundButton buttonView, boolean isChecked)
	{
		if (isChecked)
		{
			randomSearchLayout.setVisibility(View.VISIBLE);
			strictSearchLayout.setVisibility(View.GONE);
		}
	}

	private void onStrictSearchToggled(CompoundButton buttonView, boolean isChecked)
	{
		if (isChecked)
		{
			randomSearchLayout.setVisibility(View.GONE);
			strictSearchLayout.setVisibility(View.VISIBLE);
		}
	}
}
