/*
 * Names the string keys used when putting and reading Intent extras between screens.
 */
package com.telrerex.telrerex.util;

/**
 * intent 传递时的key
 */

public class IntentBundleKey {
    /**
     * The sender and the receiver must read the same field, and the fields are non-final, so
     * reassigning one changes the key for both sides.
     */
    public static String ID = "id";
    public static String LABEL = "label";
    public static String URL = "url";
    public static String PRODUCT_LINE = "product_line";
    public static String COLLECT = "collect";
    public static String TYPE = "type";
    public static String SERIALIZABLE = "serializable";
    public static String ACTIVITY = "activity";
    public static String KEY = "key";
    public static String RESULT_PATH = "result_path";
}
