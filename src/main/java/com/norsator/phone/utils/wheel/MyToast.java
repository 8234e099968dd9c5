package com.norsator.phone.utils.wheel;

/**
 * 自定义提示（MainTabActivity 只把它用作字段类型，没有用到成员）
 */
public class MyToast {
}
