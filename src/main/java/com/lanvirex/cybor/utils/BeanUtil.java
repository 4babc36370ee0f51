/*
 * Holds a static Gson instance and a time-of-day format pattern, with no methods.
 */
package com.lanvirex.cybor.utils;

import com.google.gson.Gson;

public class BeanUtil {
    private static Gson gson = new Gson();  
    private static String defaultFormat = "HH:mm:ss.SSS";  
}
