package com.norsator.phone.utils;

import android.os.CountDownTimer;
import android.widget.Button;

public class TimeCount extends CountDownTimer {
    /**
     * The button passed to this timer's constructor; each timer updates only its own.
     */
    public Button button;// 显示倒计时的按钮

    public TimeCount(long millisInFuture, long countDownInterval, Button button) {
        super(millisInFuture, countDownInterval);
        this.button = button;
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
