package com.norsator.phone.utils;

import android.os.CountDownTimer;
import android.widget.Button;

public class TimeCount extends CountDownTimer {
    /**
     * Static, so the button passed to the most recent constructor is the one every running timer
     * updates.
     */
    public static Button button;// 显示倒计时的按钮

    public TimeCount(long millisInFuture, long countDownInterval, Button button) {
        super(millisInFuture, countDownInterval);
        TimeCount.button = button;
    }

    @Override
    public void onFinish() {// 计时完毕时触发
        button.setText("重新验证");
        button.setClickable(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {// 计时过程显示
        button.setClickable(false);
        // Integer division rounds down, for example 59999 ms shows "59秒".
        button.setText(millisUntilFinished / 1000 + "秒");
    }
}
