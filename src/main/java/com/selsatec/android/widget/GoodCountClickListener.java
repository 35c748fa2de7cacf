/*
 * Handles taps on the like count by toggling a like for the image currently shown in
 * ImageViewActivity2, throttled through the click time kept in ClickFilterHook. onClick builds an
 * AspectJ join point, and throttledClick accepts the click only once the interval has passed.
 * handleClick then reads the activity's image list, index and key, records the key in likeKey and
 * starts LikeImageTask. That task's result later updates the shown count and the stored like flag.
 */
package com.selsatec.android.widget;

import android.text.TextUtils;
import android.view.View;

import com.renvovan.rainbowchat.ClickFilterHook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import app.util.PreferenceStore;

import org.aspectj.runtime.reflect.Factory;

class GoodCountClickListener implements View.OnClickListener {
   private static JoinPoint.StaticPart joinPointStaticPart = null;
   final ImageViewActivity2 activity;

   static {
      initJoinPointStaticPart();
   }

   GoodCountClickListener(ImageViewActivity2 activity) {
      this.activity = activity;
   }

   private static void initJoinPointStaticPart() {
      Factory factory = new Factory("ImageViewActivity2.java", GoodCountClickListener.class);
      joinPointStaticPart = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "onClick", "com.selsatec.android.widget.ImageViewActivity2$4", "android.view.View", "v", "",
            "void"), 415);
   }

   private static final void handleClick(GoodCountClickListener listener, View view, JoinPoint joinPoint) {
      // Guards the same bounds that getCurrentImageKey checks, so an empty list or an out-of-range
      // index does nothing.
      if(listener.activity.imageList != null && listener.activity.imageList.size() > 0 && listener.activity.currentIndex < listener.activity.imageList.size()) {
         String key = listener.activity.getCurrentImageKey();
         if(!TextUtils.isEmpty(key)) {
            int type;
            // A stored img_good_ entry marks the image as already liked on this device, so type 2
            // is sent; without one, type 1 is sent.
            if(!TextUtils.isEmpty(PreferenceStore.getStringPref(listener.activity, "img_good_" + key, ""))) {
               type = 2;
            } else {
               type = 1;
            }

            // Saved before the task starts so its result updates the flag of this image even if
            // the user pages away meanwhile.
            listener.activity.likeKey = key;
            listener.activity.new LikeImageTask().execute(new String[]{key, String.valueOf(type)});
         }
      }

   }

   // 防止重复点击：距上次点击未超过间隔时忽略
   private static final void throttledClick(GoodCountClickListener listener, View view, JoinPoint joinPoint, ClickFilterHook hook, ProceedingJoinPoint proceedingJoinPoint) {
      long now = System.currentTimeMillis();
      // Clicks inside the interval are dropped silently; the time is stored before handling, so a
      // failing handler still counts as accepted.
      if(now - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickIntervalMs()) {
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
