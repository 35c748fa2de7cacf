/*
 * Abstract base fragment that fixes the order of its setup hooks. onCreate calls initOnCreate
 * after the framework's onCreate. onCreateView passes any arguments bundle to onArgumentsReceived,
 * builds the layout through the abstract createContentView, then calls initViews and initData
 * before returning the view. Because initViews and initData run before onCreateView returns,
 * getView() is still null inside them.
 */
package com.selsatec.android.widget;

import app.AppContext;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppLog;

import com.renvovan.rainbowchat.bean.RosterElementEntity2;

/**
 * 通用Fragment基类,用于App所有Fragment界面的基类。
 */
public abstract class BaseFragment extends Fragment
{
	private static final String TAG = BaseFragment.class.getSimpleName();
	
	/**
	 * Looks up a string resource by id through this fragment's Resources.
	 */
	public String getStringRes(int object)
	{
		Resources resources = this.getResources();
		String data = resources.getString(object);
		return data;
	}
	
	public Activity getHostActivity()
	{
		return this.getActivity();
	}

	public Context getHostContext()
	{
		return this.getContext();
	}

	/**
	 * 用于第一次初始化Fragment对象时的逻辑在此方法中实现，请注意：本方法中不能有创建View相关的代码！
	 * 本方法在{@link Fragment#onCreate(Bundle)}中、父类onCreate执行完成后被调用。
	 */
	protected void initOnCreate(){

	}

	/**
	 * 获取当前登录用户的相关信息。因为本方法只是一种便捷方法，故有
	 * 返回null的可能，请使用时注意判断。
	 * 
	 * @return 当前登录用户的RosterElementEntity2实体对象，获取失败时本返回值为null
	 */
	protected RosterElementEntity2 getLoginUser()
	{
		RosterElementEntity2 rosterElementEntity =  null;

		try {
			// If the chat app manager is null, the resulting exception is caught and logged, and
			// the method returns null.
			rosterElementEntity = AppContext.getChatAppManager().getCurrentRosterElement();
		} catch (Exception ex) {
			AppLog.logError(TAG, ex.getMessage());
		}
		return rosterElementEntity;
	}
	
	@Override
	@Nullable
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if (bundle!=null){
			// Arguments arrive before the view is built, so createContentView and initViews can
			// already use them.
			onArgumentsReceived(bundle);
		}
		View contentView = createContentView(inflater, container);
		initViews();
		initData();
		return contentView;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.initOnCreate();
	}

	public void notifyVisibleItemsChanged(LinearLayoutManager layoutManager, RecyclerView.Adapter<RecyclerView.ViewHolder> adapter)
	{
		try {
            if(layoutManager != null && adapter != null) {
				// Refreshes only the on-screen rows, with the payload "any" for a partial rebind.
				// For example, with first visible 3 and last 7 the count is 7 - 3 + 1 = 5.
				int firstPosition = layoutManager.findFirstVisibleItemPosition();
				adapter.notifyItemRangeChanged(firstPosition
						, layoutManager.findLastVisibleItemPosition() - firstPosition + 1, "any");
			}
			else {
				AppLog.logError(TAG, "无效的参数：layoutManager=" + layoutManager + "， adapter=" + adapter);
			}
        } catch (Exception e) {
			AppLog.logError(TAG, e.getMessage());
		}

	}
	
	/**
	 * 本方法主要用于需要对touch event做个性化处理的场景，请根据实际情况重写本方法，本方法
	 * 默认实现是对所有event不做任何特殊处理。
	 * 
	 * @param event
	 * @return true表示使用方法已处理了本事件, false表示还原系统处理了本事件
	 */
	public boolean handleTouch(MotionEvent event)
	{
		// The default reports the event as not handled.
		return false;
	}
	
	/**
	 * 为这个Fragment构建UI View。一般实现方法为：
	 * 
	 * <pre>
	 * return inflater.inflate(R.layout.layout_XXX, container, false);
	 * </pre>
	 */
	protected abstract View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container);

	protected void onArgumentsReceived(Bundle args){

	}
	protected void initViews(){

	}
	protected void initData(){

	}
}
