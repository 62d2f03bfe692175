/*
 * Both static methods return their argument itself, null included, so chaining them in either
 * order gives back the same reference.
 */
package com.talroto.sdk.msdk.utils;

/**
 * 两个方法都原样返回传入的文本，不做任何编码或解码
 */
public class ZipString {

    public static String json2ZipString(String s) {
        return s;
    }

    public static String zipString2Json(String s) {
        return s;
    }
}
