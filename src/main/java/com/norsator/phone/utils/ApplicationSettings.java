/*
 * Keeps one lazily built instance that stores a single integer, the selected choose index, in the
 * private "pref_app_settings" preferences of the App instance. Callers go through getInstance,
 * then use the getter and setter.
 */
package com.norsator.phone.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.norsator.phone.App;

/**
 * 全局设置
 */
public class ApplicationSettings {

    private static ApplicationSettings sInstance;
    private SharedPreferences mSharedPreferences;

    private static final String PREF_KEY_SELECT_CHOOSE_INDEX="pref_key_select_choose_index";

    private ApplicationSettings() {
        mSharedPreferences = App.getInstance()
                .getSharedPreferences("pref_app_settings", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized, so two threads cannot both see null and each build an instance.
     */
    public synchronized static ApplicationSettings getInstance() {
        if (sInstance == null) {
            sInstance = new ApplicationSettings();
        }
        return sInstance;
    }

    /**
     * Returns 0 until a value has been stored.
     */
    public int getSelectChooseIndex(){
        return mSharedPreferences.getInt(PREF_KEY_SELECT_CHOOSE_INDEX,0);
    }

    public void setSelectChooseIndex(int selectIndex){
        mSharedPreferences.edit().putInt(PREF_KEY_SELECT_CHOOSE_INDEX,selectIndex).apply();
    }

}
