/*
 * Handles taps on the to-comment control by opening the comment page for the current image in
 * ImageViewActivity2, ignoring clicks that come before the ClickFilterHook interval has elapsed.
 * onClick creates an AspectJ join point from the static part prepared when the class loads.
 * throttledClick compares and updates the stored click time, and handleClick calls openCommentPage
 * with false.
 */
package com.selsatec.android.widget;

import android.view.View;
import android.widget.TextView;

import com.renvovan.rainbowchat.ClickFilterHook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

class ToCommentClickListener implements View.OnClickListener {
   private static JoinPoint.StaticPart joinPointStaticPart = null;
   final ImageViewActivity2 activity;
   final TextView titleView;

   static {
      initJoinPointStaticPart();
   }

   ToCommentClickListener(ImageViewActivity2 activity, TextView titleView) {
      this.activity = activity;
      this.titleView = titleView;
   }

   private static void initJoinPointStaticPart() {
      Factory factory = new Factory("ImageViewActivity2.java", ToCommentClickListener.class);
      joinPointStaticPart = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "onClick", "com.selsatec.android.widget.ImageViewActivity2$6", "android.view.View", "v", "",
            "void"), 439);
   }

   private static final void handleClick(ToCommentClickListener listener, View view, JoinPoint joinPoint) {
      // Opens the same page as CommentCountClickListener; openCommentPage does nothing when the
      // current image has no key.
      listener.activity.openCommentPage(listener.titleView, false);
   }

   // 防止重复点击：距上次点击未超过间隔时忽略
   private static final void throttledClick(ToCommentClickListener listener, View view, JoinPoint joinPoint, ClickFilterHook hook, ProceedingJoinPoint proceedingJoinPoint) {
      long now = System.currentTimeMillis();
      // The elapsed time is compared with >=, so a click exactly one interval after the last
      // accepted one is handled.
      if(now - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickIntervalMs()) {
         // Recorded before handling, so a handler that throws still counts as an accepted click.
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
