/*
 * Handles the comment-submit button of OrderConfirmCommentActivity. onClick wraps the click in an
 * AspectJ join point built from a static part that the class initializer prepares once, then hands
 * it to throttleClick. throttleClick drops clicks that arrive sooner than ClickFilterHook's
 * interval after the last accepted one; otherwise it calls submitComment. submitComment continues
 * only when the activity's validateInput passes. It then fills the activity's shared comment field
 * and starts SubmitCommentTask, which reads that field.
 */
package com.renvovan.mall.logic.shop;

import android.view.View;

import com.renvovan.mall.MallConfig;
import com.renvovan.mall.shop.dto.Comment;
import com.renvovan.rainbowchat.ClickFilterHook;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 点击“提交评价”按钮.
 */
class CommentClickListener implements View.OnClickListener
{
	/**
	 * Set once by the static initializer before any instance exists; onClick relies on it being
	 * ready.
	 */
	private static JoinPoint.StaticPart onClickStaticPart = null;
	final OrderConfirmCommentActivity activity;
	
	static
	{
		initJoinPoints();
	}
	
	CommentClickListener(OrderConfirmCommentActivity activity)
	{
		this.activity = activity;
	}
	
	private static void initJoinPoints()
	{
		Factory factory = new Factory("OrderConfirmCommentActivity.java", CommentClickListener.class);
		onClickStaticPart = factory.makeSJP("method-execution"
				, factory.makeMethodSig("1", "onClick", "com.renvovan.mall.logic.shop.OrderConfirmCommentActivity$1", "android.view.View", "v", "", "void")
				, 102);
	}
	
	private static final void submitComment(CommentClickListener obj
			, View v
			, JoinPoint joinPoint)
	{
		if(obj.activity.validateInput())
		{
			obj.activity.comment = new Comment();
			obj.activity.comment.setDevice_id(obj.activity.soDetail.getDevice_id());
			obj.activity.comment.setSo_detail_id(obj.activity.soDetail.getSo_detail_id());
			// The rating is rounded to a whole number and sent as text, so 3.5 becomes "4". A
			// rating of 0 never gets here because validateInput rejects it.
			obj.activity.comment.setEva_score(""+Math.round(obj.activity.ratingBar.getRating()));
			obj.activity.comment.setEva_content(String.valueOf(obj.activity.reviewEdit.getText()));
			obj.activity.comment.setFor_user_uid(MallConfig.getInstance(obj.activity).getConfig().getUserUid());

			// 提交评价内容到服务端
			obj.activity.new SubmitCommentTask().execute(new String[0]);
		}
	}
	
	// 防止重复点击：距上次点击的间隔不足时忽略本次点击
	private static final void throttleClick(CommentClickListener obj
			, View v
			, JoinPoint joinPoint
			, ClickFilterHook hook
			, ProceedingJoinPoint thisJoinPoint)
	{
		long now = System.currentTimeMillis();
		// The last-click time is static on ClickFilterHook, so this throttle is shared with
		// SubmitClickListener. If the interval were 500 ms, a click at t=1000 after one accepted
		// at t=700 would be ignored.
		if(now-ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickIntervalMs())
		{		
			// The time is recorded before validation runs, so a click that validateInput rejects
			// still starts a new interval.
			ClickFilterHook.setLastClickTime(now);
			
			// Any Throwable from submitComment is swallowed here, so the user sees only the toasts
			// from validateInput.
			try
			{
				submitComment(obj, v, thisJoinPoint);
			}
			catch(Throwable e)
			{
				
			}	
		}
	}

	@Override
	public void onClick(View v)
	{
		JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
		// The same join point is passed twice; the copy cast to ProceedingJoinPoint is the one
		// forwarded to submitComment.
		throttleClick(this, v, joinPoint, ClickFilterHook.getInstance(), (ProceedingJoinPoint)joinPoint);
	}
}
