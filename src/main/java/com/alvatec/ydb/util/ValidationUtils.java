/*
 * Checks phone-number text against a fixed pattern.
 */
package com.alvatec.ydb.util;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class ValidationUtils {

    // 中国大陆手机号：1开头，第二位3-9，共11位
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isValidPhone(String phone) {
        // Null gives false; matches needs the whole string to fit, so surrounding spaces fail.
        return phone != null && PHONE.matcher(phone).matches();
    }
}
