/*
 * Declares an empty class with no fields or methods.
 */
package com.norsator.phone.utils;

public class MyStringToFile {
}
