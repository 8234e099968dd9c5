/*
 * Holds a shared static two-dimensional array of image paths, empty until assigned.
 */
package com.norsator.phone.utils;

/**
 * 问答列表的图片地址，每条一组
 */
public class Constant {

    public static String[][] imageArray = new String[0][];
}
