package com.dravoria.android.grocery.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets the user swipe a single view sideways to dismiss it. A swipe past half the view's width, or
 * a fast enough sideways fling, slides the view out and then calls the callback with the view and
 * the token; a shorter swipe slides it back. Taps and vertical drags are left to the view and its
 * parent, so the view's own click listener keeps working.
 *
 * The view is not removed or collapsed: once the callback has run it is put back in place, and the
 * callback decides what to show instead.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

    private final View view;
    private final Object token;
    private final OnDismissCallback callback;

    private final int touchSlop;
    private final float flingVelocity;
    private final long animationTime;

    private float downX;
    private float downY;
    private boolean swiping;
    private VelocityTracker velocityTracker;

    public SwipeDismissTouchListener(View view, Object token, OnDismissCallback callback) {
        this.view = view;
        this.token = token;
        this.callback = callback;

        ViewConfiguration configuration = ViewConfiguration.get(view.getContext());
        touchSlop = configuration.getScaledTouchSlop();
        // The platform minimum counts almost any flick; a dismissing fling must be clearly faster.
        flingVelocity = configuration.getScaledMinimumFlingVelocity() * 10;
        animationTime = view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                velocityTracker = VelocityTracker.obtain();
                track(event);
                return false;

            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null) {
                    return false;
                }
                track(event);
                float deltaX = event.getRawX() - downX;
                if (!swiping && Math.abs(deltaX) > touchSlop && Math.abs(event.getRawY() - downY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    // From here on the list must not scroll, and the row must not stay pressed or
                    // take the gesture as a click.
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    view.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    view.setTranslationX(deltaX);
                    view.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / view.getWidth()));
                    return true;
                }
                return false;
            }

            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    return false;
                }
                track(event);
                boolean wasSwiping = swiping;
                if (swiping) {
                    float deltaX = event.getRawX() - downX;
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocityX = velocityTracker.getXVelocity();
                    float velocityY = velocityTracker.getYVelocity();
                    boolean fling = Math.abs(velocityX) >= flingVelocity && Math.abs(velocityX) > Math.abs(velocityY)
                            && (velocityX > 0) == (deltaX > 0);
                    animate(Math.abs(deltaX) > view.getWidth() / 2 || fling, deltaX);
                }
                reset();
                return wasSwiping;
            }

            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    animate(false, 0);
                }
                reset();
                return false;

            default:
                return false;
        }
    }

    /**
     * Tracks raw screen positions, since the view itself moves under the finger while swiping.
     */
    private void track(MotionEvent event) {
        MotionEvent copy = MotionEvent.obtain(event);
        copy.setLocation(event.getRawX(), event.getRawY());
        velocityTracker.addMovement(copy);
        copy.recycle();
    }

    private void animate(boolean dismiss, float deltaX) {
        if (!dismiss) {
            view.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
            return;
        }
        view.animate().translationX(deltaX > 0 ? view.getWidth() : -view.getWidth()).alpha(0)
                .setDuration(animationTime).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.animate().setListener(null);
                        callback.onDismiss(view, token);
                        view.setTranslationX(0);
                        view.setAlpha(1);
                    }
                });
    }

    private void reset() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        swiping = false;
    }

    public interface OnDismissCallback {
        void onDismiss(View view, Object token);
    }
}
