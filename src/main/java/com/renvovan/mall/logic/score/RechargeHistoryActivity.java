/*
 * Lists the user's recharge history on its own screen. initViews sets up the layout and a plain
 * RechargeHistoryAdapter. queryData asks the mall HTTP service for the records of the logged-in
 * uid, and refreshToView puts the returned list into the adapter and redraws it. There are no
 * listeners and, unlike RechargeActivity, no empty-list hint.
 */
package com.renvovan.mall.logic.score;

import android.os.Bundle;
import android.widget.ListView;

import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.mall.MallConfig;
import com.renvovan.mall.logic.shop.RechargeHistoryAdapter;
import com.renvovan.mall.score.dto.TokenRechangeHistory;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.network.http.DataFromClient2;

import java.util.ArrayList;

/**
 * 充值历史记录界面.
 */
public class RechargeHistoryActivity extends DataLoadableActivity
{
	private RechargeHistoryAdapter adapter;
	private ListView historyListView;
	
	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		// 设置当前界面UI布局
		this.customeTitleBarResId = R.id.common_score_layout_recharge_history_titleBar;
		setContentView(R.layout.common_score_layout_recharge_history_activity);
		setTitle(R.string.common_mall_recharge_history_title);

		historyListView = findViewById(R.id.rechange_history_list_view);
		adapter = new RechargeHistoryAdapter(this);
		historyListView.setAdapter(adapter);
	}

	@Override
	protected void initListeners()
	{
	}

	@Override
	protected DataFromServer queryData(String... params)
	{
		// Same processor and dispatch as RechargeActivity's query, but action 5; the uid is read
		// from the mall config at call time.
		DataFromClient2 dfc = DataFromClient2.createWithVersion()
				.setProcessorId(8001)
				.setJobDispatchId(1)
				.setActionId(5)
				.setNewData(MallConfig.getInstance(this).getConfig().getUserUid());
		
		DataFromServer dfs = MallConfig.getInstance(this).getConfig().getHttpService().sendToServer(dfc);
		return dfs;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void refreshToView(Object data)
	{
		// A result that is not an ArrayList would throw ClassCastException on this cast.
		ArrayList<TokenRechangeHistory> historyProducts = (ArrayList<TokenRechangeHistory>) data;
		adapter.setListData(historyProducts);
		adapter.notifyDataSetChanged();
	}
}
