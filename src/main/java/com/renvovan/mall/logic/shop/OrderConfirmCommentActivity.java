/*
 * Screen where the user rates and reviews one order detail. initViews fills the labels from the
 * SODetail read from the intent, so it depends on initDataFromIntent having set soDetail first.
 * CommentClickListener reads ratingBar and reviewEdit, calls validateInput, fills comment and
 * starts SubmitCommentTask. The task sends comment with processor 8002, action 9. The screen
 * closes with RESULT_OK only when the result's text form reads as true.
 */
package com.renvovan.mall.logic.shop;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.LoadingTask;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.mall.MallConfig;
import com.renvovan.mall.shop.dto.Comment;
import com.renvovan.mall.shop.dto.SODetail;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.network.http.DataFromClient2;
import text.StringUtils;
import mallutil.IntentExtras;

import java.text.MessageFormat;

/**
 * 订单明细的评价内容填写界面（填写评论内容、评级等信息）。
 */
public class OrderConfirmCommentActivity extends DataLoadableActivity
{
	SODetail soDetail = null;//通过启动本Activity时intent传进来的“评价对象订单明细”数据
	
	private TextView productNameView = null;
	private TextView countView = null;
	/**
	 * reviewEdit and ratingBar are package-private so that CommentClickListener can read them.
	 */
	EditText reviewEdit = null;
	RatingBar ratingBar = null;
	private Button submitButton = null;
	
	/**
	 * Written by CommentClickListener just before SubmitCommentTask starts; doInBackground reads
	 * it from the background thread.
	 */
	Comment comment = null;
	
	protected class SubmitCommentTask extends LoadingTask<String, Integer, DataFromServer>
	{
		public SubmitCommentTask()
		{
			super(OrderConfirmCommentActivity.this, OrderConfirmCommentActivity.this.$$(R.string.common_mall_shop_order_confirm_comment_submitting));
		}

		@Override
		protected DataFromServer doInBackground(String... params)
		{
			DataFromServer data = MallConfig.getInstance(OrderConfirmCommentActivity.this).getConfig().getHttpService().sendToServer(
							DataFromClient2.createWithVersion()
								.setProcessorId(8002)
								.setJobDispatchId(1)
								.setActionId(9)
								.setNewData(comment));

			return data;
		}

		@Override
		protected void onPostExecuteImpl(Object result)
		{
			// Boolean.valueOf is true only for the text "true" in any letter case. A null result
			// becomes "null", which reads as false, so a failure leaves the screen open with no
			// message.
			boolean ret = Boolean.valueOf(String.valueOf(result));
			
			if (ret)
			{
				OrderConfirmCommentActivity.this.setResult(RESULT_OK);
				OrderConfirmCommentActivity.this.finish();
			}
		}
	}
	
	final boolean validateInput()
	{
		// A rating of 0 means no star was chosen, so the tip is shown and submission stops.
		if(this.ratingBar.getRating() == 0)
		{
			Toast.makeText(this, R.string.common_mall_shop_order_confirm_comment_tip, Toast.LENGTH_LONG).show();
			return false;
		}
		
		// The review text is required; the second tip is shown when it is empty.
		if(StringUtils.isEmpty(String.valueOf(reviewEdit.getText())))
		{
			Toast.makeText(this, R.string.common_mall_shop_order_confirm_comment_tip2, Toast.LENGTH_LONG).show();
			return false;
		}
		
		return true;
	}
	
	@Override
	protected void initDataFromIntent()
	{
		this.soDetail = IntentExtras.getSODetail(this.getIntent());
	}
	
	@Override
	protected void initListeners()
	{
		this.submitButton.setOnClickListener(new CommentClickListener(this));
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		this.customeTitleBarResId = R.id.common_mall_shop_layout_order_confirm_comment_titleBar;

		setContentView(R.layout.common_mall_shop_layout_order_confirm_comment);
		
		this.productNameView = (TextView)findViewById(R.id.common_mall_shop_order_comment_product_name);
		this.countView = (TextView)findViewById(R.id.common_mall_shop_order_comment_count);
		this.ratingBar = (RatingBar)findViewById(R.id.common_mall_shop_order_comment_rating);
		this.reviewEdit = (EditText)findViewById(R.id.common_mall_shop_order_confirm_comment_review_content);
		this.submitButton = (Button)findViewById(R.id.common_mall_shop_order_confirm_comment_submitBtn);
		
		// The device id is shown as the product name.
		this.productNameView.setText(this.soDetail.getDevice_id());
		// The purchase quantity is substituted into the pattern taken from the string resource.
		this.countView.setText(MessageFormat.format($$(R.string.common_mall_shop_order_confirm_comment_count), this.soDetail.getPurchase_quantity()));
		
		setTitle(R.string.common_mall_shop_order_confirm_comment_title);
	}

	@Override
	protected DataFromServer queryData(String... params)
	{
		return null;
	}

	@Override
	protected void refreshToView(Object data)
	{
		
	}
}
