/*
 * Extends Android's CountDownTimer so callers can poll whether the countdown has ended: ticks
 * clear a flag and completion sets it.
 */
package com.prinolor.android.teamie.ui.views;

import android.os.CountDownTimer;

public class CustomCountDownTimer extends CountDownTimer {

    /**
     * Starts false, and cancel() does not run onFinish, so a timer that was never started or was
     * cancelled reports false.
     */
    private boolean isFinish = false;

    public CustomCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        isFinish = false;
    }

    @Override
    public void onFinish() {
        isFinish = true;
    }

    public boolean isFinish() {
        return isFinish;
    }

}
