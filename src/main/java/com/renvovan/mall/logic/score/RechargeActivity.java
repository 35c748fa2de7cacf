/*
 * Shows the user's token balance, a recharge amount input with its computed price, and the
 * recharge history list. initViews wires the layout and starts the PayPal service, which onDestroy
 * stops. If the user is logged in, initViews loads the balance through BalanceLoadTask; otherwise
 * it hands the activity to the mall config's attachActivity. The history list comes from queryData
 * and is pushed into the adapter by refreshToView, whose notifyDataSetChanged override toggles the
 * empty hint. Three package listeners handle the buy, history and refresh buttons: they read
 * scoreCountText and call loadBalance directly.
 */
package com.renvovan.mall.logic.score;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.LoadingTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.paypal.android.sdk.payments.PayPalService;
import com.renvovan.mall.MallConfig;
import com.renvovan.mall.MallHttpService;
import com.renvovan.mall.logic.shop.RechargeHistoryAdapter;
import com.renvovan.mall.score.dto.TokenRechangeHistory;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.network.http.DataFromClient2;

import app.util.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import text.StringUtils;
import util.BitmapUtils;
import mallutil.PayPalHelper;

/**
 * 充值界面.
 */
public class RechargeActivity extends DataLoadableActivity
{
	private Button buyButton;
	/**
	 * Package-visible because RechargeButtonListener reads the entered amount from it.
	 */
	EditText scoreCountText;
	private TextView payAmountText;

	private TextView scoreAmountView = null;
	private Button historyButton = null;
	private ViewGroup emptyHintLayout = null;
	private Button refreshButton = null;	
	private RechargeHistoryAdapter adapter;
	private ListView historyListView;

	@Override
	public void finish()
	{
		// 首先要告诉调用者数据更新了
		setResult(Activity.RESULT_OK);
		super.finish();
	}

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
		}
	};


	@Override
	protected void initListeners()
	{
		buyButton.setOnClickListener(new RechargeButtonListener(this));
		historyButton.setOnClickListener(new HistoryButtonListener(this));
		refreshButton.setOnClickListener(new RefreshButtonListener(this));

		// Recomputes the price on every edit. It reads the field itself rather than s, so the
		// shown price follows the field's current text.
		scoreCountText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				String scoreCount = scoreCountText.getText().toString();
				if(!BitmapUtils.isEmpty(scoreCount))
				{
					// 以“1个币=1分币=0.01人民币”为假定条件继续
					double price = (double)StringUtils.parseNumber(scoreCount)*0.01d;
					payAmountText.setText(String.valueOf(StringUtils.formatNumber(price, 2, false)));
				}
				else
				{
					payAmountText.setText("");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
					
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
					
			}
		});
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		// 设置当前界面UI布局
		this.customeTitleBarResId = R.id.common_score_layout_rechange_titleBar;
		setContentView(R.layout.common_score_layout_recharge_activity);
		setTitle(R.string.common_mall_recharge_title);

		buyButton = findViewById(R.id.recharge_buy_btn);
		scoreCountText = findViewById(R.id.recharge_score_count_text);
		payAmountText = findViewById(R.id.recharge_score_pay_amount);

		scoreAmountView = findViewById(R.id.common_mall_main_layout_entrance_score_scoreAmountView);
		historyButton = findViewById(R.id.common_mall_main_layout_entrance_score_goToChongZhiHistoryBtn);

        refreshButton = findViewById(R.id.common_mall_main_layout_entrance_jifen_refreshBtn);
		
		emptyHintLayout = findViewById(R.id.rechange_history_list_view_notDataHintLL);

		historyListView = findViewById(R.id.rechange_history_list_view);
		adapter = new RechargeHistoryAdapter(this)
		{
			@Override
			public void notifyDataSetChanged()
			{
				super.notifyDataSetChanged();
				
				// 根据历史记录集合是否为空来控制“无数据提示”
				List<TokenRechangeHistory> amountList = this.listData;
				if(amountList != null && amountList.size() > 0)
					emptyHintLayout.setVisibility(View.GONE);
				else
					emptyHintLayout.setVisibility(View.VISIBLE);
			}
		};
		historyListView.setAdapter(adapter);

		// Started here and stopped in onDestroy, so the PayPal service runs as long as this screen
		// exists.
		startService(PayPalHelper.createPayPalServiceIntent(this));

		// With no login there is no uid to query, so the balance is loaded only for a logged-in
		// user.
		if(!MallConfig.getInstance(this).getConfig().isLoggedIn())
		{
			MallConfig.getInstance(this).getConfig().attachActivity(this); 
		}
		else
		{
			loadBalance();
		}
	}

	/**
	 * 加载用户余额信息.
	 */
	public void loadBalance()
	{
		// A new task is made on each call, so each refresh click or payment result starts a fresh
		// query.
		new BalanceLoadTask(this).execute();
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any result other than RESULT_OK, a cancel included, shows the failure toast; the balance
		// is reloaded in both cases.
		if (resultCode == Activity.RESULT_OK)
		{
			WidgetUtils.showToast(RechargeActivity.this, $$(R.string.common_mall_recharge_score_pay_success), WidgetUtils.ToastType.INFO);
		}
		else
		{
			WidgetUtils.showToast(RechargeActivity.this, $$(R.string.common_mall_recharge_score_pay_failure), WidgetUtils.ToastType.INFO);
		}

		loadBalance();
	}
	
	@Override
	public void onBackPressed()
	{
		// Like finish, this reports RESULT_OK whatever happened on the screen.
		setResult(Activity.RESULT_OK);
		super.onBackPressed();
	}

    @Override
    public void onDestroy()
    {
        stopService(new Intent(this, PayPalService.class));
        super.onDestroy();
    }

    @Override
    protected DataFromServer queryData(String... params)
    {
		// Request to processor 8001, dispatch 1, action 9, carrying the user's uid read from the
		// mall config at call time; the reply is returned as is.
		DataFromClient2 dfc = DataFromClient2.createWithVersion()
				.setProcessorId(8001)
				.setJobDispatchId(1)
				.setActionId(9)
				.setNewData(MallConfig.getInstance(this).getConfig().getUserUid());
		
		DataFromServer dfs = MallConfig.getInstance(this).getConfig().getHttpService().sendToServer(dfc);
		return dfs;
    }

    @Override
    protected void refreshToView(Object data)
    {
    	@SuppressWarnings("unchecked")
		ArrayList<TokenRechangeHistory> historyProducts = (ArrayList<TokenRechangeHistory>) data;
		adapter.setListData(historyProducts);
		adapter.notifyDataSetChanged();
    }
    
    
    
    /**
	 * 加载当前用户的余额.
	 */
    public class BalanceLoadTask extends LoadingTask<String, Integer, DataFromServer>
    {
    	public BalanceLoadTask(Context context)
		{
			super(context);
		}

		@Override
		protected DataFromServer doInBackground(String... params)
		{
			MallConfig dir = MallConfig.getInstance(context).getConfig();
			
	    	// 若用户尚未登陆
	    	if(!dir.isLoggedIn())
	    	{
	    		// Returns the empty result without querying, since no uid is available.
	    		return BitmapUtils.emptyDataFromServer();
	    	}
	    	// 用户已经登陆
	    	else
	    	{
	    		// Reads the token count column for the logged-in uid through the mall SQL query
	    		// helper.
	    		String sql = "select current_token_count from token_user_token where user_uid = '"+dir.getUserUid()+"'";
	    		return MallHttpService.SqlQueryHelper.queryServer(dir.getHttpService(), sql);
	    	}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecuteImpl(Object dto)
		{
			// The result is read as rows of string columns, and only the first column of the first
			// row is shown; e.g. a single row holding "120" sets the text to 120, while no rows
			// shows 0.
			Vector<Vector<String>> rows = (Vector<Vector<String>>)dto;
			AppLog.logVerbose("RechargeActivity","=========size:"+rows.size());
			
			if(rows.size() > 0)
			{
				Vector<String> columns = rows.get(0);
				String count = columns.get(0);
				AppLog.logVerbose("RechargeActivity","=========count:"+count);
				scoreAmountView.setText(count);
			}
			else
				scoreAmountView.setText("0");
		}
    }
}
