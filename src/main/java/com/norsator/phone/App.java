/*
 * Sets up process-wide state when the application starts. It publishes itself through
 * getInstance(), initializes xUtils and the Baidu map SDK, and keeps a list of activities that
 * register themselves, so exit() can finish them all at once.
 */
package com.norsator.phone;

import android.app.Activity;
import android.app.Application;

import com.baidu.mapapi.SDKInitializer;

import org.xutils.x;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用入口：初始化 xUtils 与地图 SDK，并记录打开的页面以便退出。
 */
public class App extends Application {

    private static App instance;

    private List<Activity> activityList = new LinkedList<Activity>();

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the SDK calls, so getInstance() returns this object to any code that
        // runs afterwards.
        instance = this;
        x.Ext.init(this);
        SDKInitializer.initialize(getApplicationContext());
    }

    //添加Activity到容器中
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    //遍历所有Activity并finish
    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        activityList.clear();
    }
}
