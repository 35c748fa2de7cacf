/*
 * Handles taps on the image viewer's comment count by opening the comment page for the image
 * currently shown, but only when enough time has passed since the last accepted click. onClick
 * builds an AspectJ join point from the static part prepared once in the static initializer.
 * throttledClick then checks and updates the click time kept in ClickFilterHook before calling
 * handleClick, which hands off to the activity's openCommentPage.
 */
package com.selsatec.android.widget;

import android.view.View;
import android.widget.TextView;

import com.renvovan.rainbowchat.ClickFilterHook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

class CommentCountClickListener implements View.OnClickListener {
   private static JoinPoint.StaticPart joinPointStaticPart = null;
   final ImageViewActivity2 activity;
   final TextView titleView;

   static {
      initJoinPointStaticPart();
   }

   CommentCountClickListener(ImageViewActivity2 activity, TextView titleView) {
      this.activity = activity;
      this.titleView = titleView;
   }

   private static void initJoinPointStaticPart() {
      Factory factory = new Factory("ImageViewActivity2.java", CommentCountClickListener.class);
      joinPointStaticPart = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "onClick", "com.selsatec.android.widget.ImageViewActivity2$5", "android.view.View", "v", "",
            "void"), 433);
   }

   private static final void handleClick(CommentCountClickListener listener, View view, JoinPoint joinPoint) {
      // Passes true as the second argument; ToCommentClickListener makes the same call with false.
      listener.activity.openCommentPage(listener.titleView, true);
   }

   // 防止重复点击：距上次点击未超过间隔时忽略
   private static final void throttledClick(CommentCountClickListener listener, View view, JoinPoint joinPoint, ClickFilterHook hook, ProceedingJoinPoint proceedingJoinPoint) {
      long now = System.currentTimeMillis();
      // With an interval of 500 ms, for example, a click 300 ms after the last accepted one is
      // dropped, while one 500 ms after runs and becomes the new reference time.
      if(now - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickIntervalMs()) {
         // The time is recorded before the handler runs, so a handler that throws still starts a
         // new interval.
         ClickFilterHook.setLastClickTime(now);

         try {
            handleClick(listener, view, proceedingJoinPoint);
         } catch (Throwable e) {
         }

      }
   }

   @Override
   public void onClick(View view) {
      JoinPoint joinPoint = Factory.makeJP(joinPointStaticPart, this, this, view);
      throttledClick(this, view, joinPoint, ClickFilterHook.aspectOf(), (ProceedingJoinPoint) joinPoint);
   }
}
