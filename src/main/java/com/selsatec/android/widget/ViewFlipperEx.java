/*
 * A ViewFlipper that switches between its children on horizontal swipes. The flipper is its own
 * gesture listener. Touch events go to a GestureDetector, and its fling callback picks a
 * direction. It then calls slideToNext or slideToPrevious, which set push-left or push-right in
 * and out animations before flipping.
 */
package com.selsatec.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.renvovan.rainbowchat.R;

public class ViewFlipperEx extends ViewFlipper implements GestureDetector.OnGestureListener
{
    private GestureDetector gestureDetector = null;

    public ViewFlipperEx(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Passing this view as the listener makes the detector report gestures to the callbacks
        // below.
        gestureDetector = new GestureDetector(this);
    }

    public void slideToNext()
    {
        this.setInAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.widget_viewflipperex_push_left_in));
        this.setOutAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.widget_viewflipperex_push_left_out));

        this.showNext();
    }

    public void slideToPrevious()
    {
        this.setInAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.widget_viewflipperex_push_right_in));
        this.setOutAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.widget_viewflipperex_push_right_out));

        this.showPrevious();
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        // Compares the start and end x of the fling. Going from 400 to 250 gives 150, which is
        // above 120, so the next child is shown; going from 100 to 300 gives -200, so the previous
        // child is shown.
        if (e1.getX() - e2.getX() > 120)
        {
            slideToNext();
            return true;
        }
        else if (e1.getX() - e2.getX() < -120)
        {
            slideToPrevious();
            return true;
        }
        // Shorter flings change nothing but are still reported as handled.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e){ }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){return false; }

    @Override
    public void onShowPress(MotionEvent e){}

    @Override
    public boolean onSingleTapUp(MotionEvent e){return false;}

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Once the detector reports a handled gesture, the event is turned into a cancel before
        // normal dispatch, so children drop the touch they were tracking.
        if (gestureDetector.onTouchEvent(ev)) {
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return gestureDetector.onTouchEvent(event);
    }
}
