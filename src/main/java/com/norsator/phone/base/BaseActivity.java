/*
 * Gives each subclass screen the same start-up order: the framework's onCreate runs first, then
 * xUtils injects the views, then the subclass's init. Because of this order, code in init can
 * already use every injected field.
 */
package com.norsator.phone.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import org.xutils.x;

/**
 * 页面基类：注入 @ContentView 与 @ViewInject，然后调用子类的 init()。
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        init();
    }

    public abstract void init();
}
