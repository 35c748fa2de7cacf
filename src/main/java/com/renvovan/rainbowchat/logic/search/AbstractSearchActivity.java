/*
 * Hosts a search screen: it reads the keyword and display flags from the launching Intent,
 * inflates a search bar plus a SearchImplFragment, asks the subclass for its SearchModule list,
 * and sends every submitted keyword to the fragment. initViews fixes the order: the input view is
 * looked up before its listener and focus are set, and the fragment is added before loadModules
 * runs. The module summary and any preset keyword are applied on later main-thread posts, which
 * touch both the fragment and the input view. The modules list is filled by addModules and then
 * passed by reference to every search. onPause hides the keyboard and drops input focus.
 */
package com.renvovan.rainbowchat.logic.search;

import app.AppContext;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.selsatec.android.InputUtils;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.SearchInputView;
import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.search.impl.SearchImplFragment;

import java.util.ArrayList;
import java.util.List;

import text.StringUtils;

import searchmodules.SearchModule;

/**
 * <p> 聊天内容搜索的通用Activity实现。
 * 
 * <p> 该Activity是作为一个多功能来使用的，1）可用于最近聊天记录的搜索，
 * 2）还可用于在某个聊天详情窗口时进行的聊天记录搜索。 </br>
 * 
 * <p> 对于不同的应用场景，可以作为参数来进行不同的配置，如结果搜索的内容摘要
 * 显示详略设置等等。
 * 
 */
public abstract class AbstractSearchActivity extends ActivityRoot
{
	/** 搜索关键字 */
	protected String keyword = null;
	/** 搜索结果的摘要显示详略设置 */
	protected boolean showAllResult = false;
	/** 是否自动聚焦搜索输入框并唤起输入法 */
	protected boolean autoFocusSearchInputView = true;
	/** 用于延迟执行UI操作（如延迟唤起输入法）的Handler */
	protected Handler handler = new Handler();
	/** 搜索结果Fragment */
	private SearchImplFragment searchFragment = null;
	/** 搜索输入框 */
	private SearchInputView searchInputView = null;
	/** 本页面的搜索模块 */
	private List<SearchModule> modules = new ArrayList<SearchModule>();
	
	/**
	 * Subclasses append their modules to the list they are given, which is this activity's modules
	 * field, so what they add here is what every later doSearch passes on.
	 */
	protected abstract void addModules(List<SearchModule> modules);
	
	/**
	 * 设置搜索输入框的输入焦点状态。
	 * @param focus true表示设置获得输入焦点（自定唤起输入法），否则失去输入焦点
	 */
	private void setInputFocus(boolean focus)
	{
		// In this branch, focus and soft input are re-enabled on the edit view, and the focus
		// request and keyboard are deferred by 200 ms through the shared handler rather than done
		// immediately.
		if(focus)
		{
			final EditText editView = searchInputView.getEditView();
			editView.setFocusable(true);
            editView.setFocusableInTouchMode(true);
            editView.setShowSoftInputOnFocus(true);
            
            // 延迟一小段时间后再聚焦并唤起输入法
            handler.postDelayed(()->{
            	focusAndShowKeyboard(editView);
            }, 200);
		}
		else
		{
			// 隐藏键盘
			WidgetUtils.hideKeyboard(this, this.getCurrentFocus());

            // 放弃焦点，这样在回到主界面时，就不会自动唤起键盘啦
			searchInputView.getEditView().clearFocus();
		}
	}
	
	/**
	 * Requests focus, simulates a click on the field and then asks InputUtils to show the soft
	 * keyboard for it.
	 */
	private void focusAndShowKeyboard(EditText editView)
	{
		editView.requestFocus();
		editView.performClick();
		InputUtils.showSoftInput(AbstractSearchActivity.this, editView);
	}
	
	private void applyKeyword()
	{
		this.searchInputView.setKeyword(keyword);
	}
	
	private void showModuleSummary(StringBuilder summary)
	{
		// 显示摘要信息
	    this.searchFragment
				.setDescription(AppContext.getContext().getString(R.string.text_subpport_search) + summary);
	}
	
	/**
	 * Each query the search view reports goes to doSearch, so an empty query shows the empty
	 * state; autoFocusSearchInputView, true unless the Intent says otherwise, decides whether the
	 * keyboard is raised or hidden.
	 */
	private void setupSearchInput()
	{
		// 初始化搜索框
		this.searchInputView.setOnQueryTextListener((kw)->{
			this.doSearch(kw);
		});
		
	    // 激活弹出输入法
	    setInputFocus(autoFocusSearchInputView);
	}
	
	/**
	 * A non-empty preset keyword is written into the input view on a later main-loop turn, after
	 * initViews has returned and the fragment transaction has had its turn.
	 */
	private void applyKeywordLater()
	{
		if(!TextUtils.isEmpty(this.keyword))
		{
			// 设置搜索关键字
			Handler h = new Handler();
			h.post(()->{
				this.applyKeyword();
			});
		}
	}
	
	@Override
	protected void initDataFromIntent()
	{
		// Missing extras leave keyword null, showAllResult false and autoFocusSearchInputView
		// true.
		this.keyword = this.getIntent().getStringExtra("keyword");
		this.showAllResult = this.getIntent().getBooleanExtra("showAllResult", false);
		this.autoFocusSearchInputView = this.getIntent().getBooleanExtra("autoFocusSearchInputView", true);
	}

	@Override
	protected void initListeners()
	{
	    // 绑定editText的键盘监听，用于实现点击键盘的搜索按钮时能有搜索操作
		this.searchInputView.getEditView().setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Only the IME search action is consumed; an empty box starts no search, but the
				// action is still reported as handled.
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					String s = searchInputView.getEditView().getText().toString();
					if(!TextUtils.isEmpty(s))
						doSearch(s);
					return true;
				}
				return false;
			}
		});
		
		// 绑定“取消”按钮的监听
		findViewById(R.id.search_input_toolbar_cancel_input).setOnClickListener(new CancelClickListener(this));
	}

	/**
	 * The order matters: setupSearchInput needs searchInputView, and loadModules and
	 * applyKeywordLater post work that reads searchFragment, which addSearchFragment assigns.
	 */
	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		// 初始化界面
		this.setContentView(R.layout.search_activity);
		// 搜索框
		this.searchInputView = (SearchInputView)this.findViewById(R.id.search_input_toolbar_search_input_view);
		// 搜索相关设置
		this.setupSearchInput();
		
		// 添加搜索结果Fragment
	    this.addSearchFragment();
		
		// 加载搜索模块
		this.loadModules(modules);
	    
		// 设置搜索关键字(如果有)
		this.applyKeywordLater();
		
		// 设置软键盘的【搜索】操作按钮
		this.searchInputView.getEditView().setImeOptions(EditorInfo.IME_ACTION_SEARCH);
	}
	
	/**
	 * 执行搜索。
	 * 
	 * @param keyword 搜索关键字
	 */
	protected void doSearch(String keyword)
	{
		// An empty keyword clears any shown results and brings back the description instead of
		// searching.
		if(!StringUtils.isEmpty(keyword))
		{
			searchFragment.search(keyword, modules);
		}
		else
		{
			searchFragment.showEmptyState();
		}
	}

	@Override
	protected void onPause() 
	{
		super.onPause();

		// 干掉键盘并放弃焦点
        setInputFocus(false);
	}

	/*
	 * 添加搜索结果Fragment到Activity的容器中。
	 */
	protected void addSearchFragment()
	{
		// The new fragment is stored in searchFragment inside the replace call; commit is
		// asynchronous, so the fragment's views may not exist until a later main-loop turn.
		getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.contentLayout, this.searchFragment = new SearchImplFragment())
        .commit();
	}
	
	protected final void loadModules(List<SearchModule> modules)
	{
		// 由子类添加各自的搜索模块
		this.addModules(modules);
		
		// 正常情形下，搜索模块是必须要存在的
		if(modules != null && modules.size() > 0)
		{
			// 显示摘要信息
			final StringBuilder summary = new StringBuilder("");
            // The names are joined with "、", so modules named A and B give "A、B"; each module also
            // gets the showAllResult flag here, before any search can run.
            for (int i = 0; i < modules.size(); i++)
            {
            	SearchModule module = modules.get(i);
            	// 进一步设置调用方指定的当前activity中的搜索结果摘要的内容显示详略设置
            	module.setShowAll(this.showAllResult);
            	
                summary.append(module.getName());
                if (i!= modules.size()-1)
                {
                    summary.append("、");
                }
            }

			// The summary is posted after the fragment commit above, so the description views are
			// in place when setDescription runs.
			Handler h = new Handler();
			h.post(()->{
				this.showModuleSummary(summary);
			});
		}
	}
}
