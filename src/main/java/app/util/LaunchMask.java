/*
 * Shows a full-screen drawable over an activity's window while it starts, then fades it out. The
 * single shared instance keeps the current mask view between attach and detach, so both calls must
 * go through getInstance(), and attach must come first. detach does nothing when no mask is
 * attached.
 */
package app.util;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.game.R;

/**
 * 加载蒙版，启动完成再释放蒙版
 */
public class LaunchMask {

    @SuppressLint("StaticFieldLeak")
    private static LaunchMask instance = new LaunchMask();
    /**
     * Holds only the most recent mask. Calling attach again replaces this reference, and the
     * earlier view stays in its parent because detach handles only this one.
     */
    private View maskView;

    public static LaunchMask getInstance() {
        return instance;
    }

    public void attach(Activity activity, ViewGroup decorView) {
        maskView = createMaskView(activity);
        // Layout params depend on the container type. A FrameLayout gets a centered match-parent
        // mask, a RelativeLayout gets full width with wrapped height pinned to the bottom, and any
        // other ViewGroup uses its default params.
        if (decorView instanceof FrameLayout) {
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            decorView.addView(maskView, flp);
        } else if (decorView instanceof RelativeLayout) {
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            decorView.addView(maskView, rlp);
        } else {
            decorView.addView(maskView);
        }
    }

    private View createMaskView(Activity activity) {
        RelativeLayout maskView = new RelativeLayout(activity);
        maskView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        maskView.setBackgroundResource(R.drawable.launcher_mask);
        return maskView;
    }

    public void detach() {
        if (maskView != null && maskView.getParent() != null) {
            // Fades to transparent over 500 ms and removes the view from its parent only when the
            // animation ends. A cancelled fade leaves the transparent view attached, because
            // onAnimationCancel does nothing.
            maskView.animate()
                    .alpha(0)
                    .setDuration(500L)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            if (maskView != null && maskView.getParent() != null) {
                                ((ViewGroup) maskView.getParent()).removeView(maskView);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    })
                    .start();
        }
    }
}
