package com.qq.e.comm.util;

/** Small working replacement of the GDT ad SDK's string helper. */
public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
