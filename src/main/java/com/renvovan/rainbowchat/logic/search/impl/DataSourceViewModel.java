/*
 * Runs searches for the fragment. search records the newest keyword and posts the work to a
 * dedicated HandlerThread; runSearch then calls each module in turn and posts results back to the
 * main thread, where they are published through the results LiveData. Each module with hits
 * produces one SearchSection, and null is published when none had any. lastKeyword is shared
 * between the caller and the worker: it drops a repeat of a keyword that is still running, and it
 * lets a superseded search suppress its callbacks. The worker thread is started in the constructor
 * and quit in onCleared.
 */
package com.renvovan.rainbowchat.logic.search.impl;

import android.os.Handler;
import android.os.HandlerThread;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.renvovan.rainbowchat.logic.search.model.SearchSection;

import app.util.AppLog;

import java.util.List;

import text.StringUtils;

import searchmodules.SearchModule;

/**
 * 聊天搜索的信息数据源ViewModel。
 * <p>
 * 搜索在独立的工作线程中执行，结果再回到主线程通过LiveData通知UI；
 * ViewModel被清理时（见onCleared方法）工作线程随之退出。
 * 
 */
public class DataSourceViewModel extends ViewModel
{
	final private static String TAG = DataSourceViewModel.class.getSimpleName();  
			
	/** 搜索结果（每个有结果的搜索模块回调一次，全部为空时回调null） */
    private MutableLiveData<SearchSection> results = null;
    
    /** 最近一次搜索的关键字用于唯一性判断 */
    private String lastKeyword = null;
    
    /** 用于保证数据搜索异步执行在子线程 */
	private Handler searchHandler = null;
	/** 用于回到主线程执行查询回调 */
	private Handler mainHandler = new Handler();
	private HandlerThread searchThread = null;

	/**
	 * Each ViewModel starts its own search thread, and that thread's looper backs searchHandler.
	 */
	public DataSourceViewModel()
    {
    	this.results = new MutableLiveData<>();

    	// 搜索工作线程
		if(searchHandler == null)
		{
			// 初始化用于执行查询的工作线程（只初始化一次，减少不必要的开销）
			searchThread = new HandlerThread("search");
			searchThread.start();
			searchHandler = new Handler(searchThread.getLooper());
		}
    }

	private void postResult(SearchModule searchModule, List result)
	{
		this.results.setValue(new SearchSection(searchModule, result));
	}
	
	private void postEmptyResult()
	{
		this.results.setValue(null);
	}
	
	/**
	 * Runs on the search thread, and the modules are searched one after another. A module's result
	 * is posted only if keyword still equals lastKeyword at that moment. For example, if "ab" is
	 * still running when "abc" is submitted, the remaining "ab" modules post nothing.
	 */
	private void runSearch(List<SearchModule> modules, String keyword)
	{
		boolean hasResult = false;
		
		// 调用每个搜索模块进行一次搜索
		for (SearchModule module : modules)
		{
			List result = module.search(keyword, module.isShowAll());
			
			// 只有本次搜索仍是最近一次提交的搜索且有结果时，才回调到UI
			if (keyword.equals(lastKeyword) && result != null && result.size() > 0)
			{
				// 本变量的作用是：标识是否所有的模块搜索结果都为空，用于搜索空置时的友好的界面切换问题！
				hasResult = true;

				// 将搜索结果显示到对应的结果展示界面里
				mainHandler.post(()->this.postResult(module, result));
			}
		}

		// Under the same lock that search uses, the empty callback is posted only while this
		// search is still current and no module had results. lastKeyword is cleared only if it
		// still holds this keyword, so a newer submission stays marked as running.
		synchronized(this)
		{
			// 所有的模块搜索结果都为空时，显示空状态图
			if(keyword.equals(lastKeyword) && !hasResult)
				mainHandler.post(()->this.postEmptyResult());

			// 只清除本次搜索自己的关键字，以免影响之后提交的搜索
			if(keyword.equals(lastKeyword))
				this.lastKeyword = null;
		}
	}
	
    public void search(String keyword, final List<SearchModule> modules)
    {
    	// Empty keywords are logged and dropped, so neither a result nor an empty callback
    	// follows.
    	if(StringUtils.isEmpty(keyword))
    	{
    		AppLog.logError(TAG, "无效的搜索关键字，k=null !");
    		return;
    	}
    	
    	// 当前有搜索关键字时，说明上一次的搜索任务还未完成就来了下一次的搜索任务
    	if(this.lastKeyword != null)
    	{
    		// 同样的关键字，就按第一次的继续进行，第二次的搜索任务就忽略
    		if(this.lastKeyword.equals(keyword))
    		{
    			// A keyword equal to the one still running is dropped. Once that search finishes,
    			// lastKeyword is null again, so the same keyword can be searched once more.
    			AppLog.logError(TAG, "重复的关键字搜索，本次搜索任务被忽略（k="+keyword+"） !");
    			return;
    		}
    	}
    	
    	// 记录当前搜索关键字，子线程据此判断搜索结果是否仍对应最新的一次搜索
    	synchronized(this)
    	{
    		this.lastKeyword = keyword;
    	}
		
		// The modules list is read by reference on the search thread.
		searchHandler.post(()->this.runSearch(modules, keyword));
    }
	
	public MutableLiveData<SearchSection> getResults()
	{
		return results;
	}

	/**
	 * HandlerThread.quit discards searches that have not started yet; a search already running
	 * finishes its module loop.
	 */
	@Override
	protected void onCleared()
	{
		super.onCleared();
		AppLog.logInfo(TAG, "@@@@【搜索功能-DataSourceViewModel】onCleared被调用了！");

		if(this.searchThread != null)
		{
			this.searchThread.quit();
		}
	}
}
