/*
 * Shared constants: the data key and a success code of 0.
 */
package com.telrerex.telrerex.net;

public class ResultCode {
    public static final String DATA ="data";
    public static final int SUCCESS = 0;
    public static final int CODE_0 = 0;
}
