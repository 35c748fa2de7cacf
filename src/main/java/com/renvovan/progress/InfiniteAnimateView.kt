package com.renvovan.progress

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * A BaseInfiniteAnimateView class that manages the lifecycle and visibility of an repeat animator.
 *
 * This class is responsible for starting, stopping, and handling the visibility of the animation
 * based on the view's attachment state and visibility.
 */
abstract class InfiniteAnimateView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var animator: Animator? = null

    private fun findParentGroup(v: View): ViewGroup? {
        return v.parent as? ViewGroup
    }

    /**
     * Walks up from this view through each ViewGroup parent and stops at the first one that is not
     * VISIBLE, so an INVISIBLE or GONE ancestor counts as hidden.
     */
    private fun isEffectivelyVisible(): Boolean {
        var isVisible = visibility == View.VISIBLE
        var currentView: View? = this
        while (currentView != null && isVisible) {
            isVisible = currentView.visibility == View.VISIBLE
            // Check if there is a ViewGroup parent and get it
            val parent = findParentGroup(currentView)
            // Move to the parent view
            currentView = parent
        }
        return isVisible
    }

    private fun startInfiniteAnimation() {
        // The null check keeps repeated attach or visibility events from starting a second
        // animator alongside the running one.
        if (isAttachedToWindow && isEffectivelyVisible() && animator == null) {
            animator = createAnimator()?.also {
                it.start()
            }
        }
    }

    private fun stopInfiniteAnimation() {
        animator?.cancel()
        // Clearing the reference lets the next start build a fresh animator from createAnimator.
        animator = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startInfiniteAnimation()
    }

    override fun onDetachedFromWindow() {
        stopInfiniteAnimation()
        super.onDetachedFromWindow()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // The whole parent chain is checked again here, rather than trusting the visibility
        // argument, because changedView may be an ancestor rather than this view.
        if (isEffectivelyVisible()) {
            startInfiniteAnimation()
        } else {
            stopInfiniteAnimation()
        }
    }

    /**
     * Creates the animator that runs while this view is attached and visible.
     */
    protected abstract fun createAnimator(): Animator
}
