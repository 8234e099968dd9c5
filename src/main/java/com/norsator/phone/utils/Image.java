package com.norsator.phone.utils;

/**
 * 问答列表里的一张图片（目前只作为列表的类型使用）
 */
public class Image {
}
