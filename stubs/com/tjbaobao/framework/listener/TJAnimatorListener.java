// Stand-in replacement for the TJ framework's TJAnimatorListener, written from this app's callers.
package com.tjbaobao.framework.listener;

import android.animation.Animator;

public abstract class TJAnimatorListener implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
