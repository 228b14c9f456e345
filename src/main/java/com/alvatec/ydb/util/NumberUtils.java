/*
 * Rounds half up to a fixed scale with BigDecimal, for text and for doubles.
 */
package com.alvatec.ydb.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数字格式化：四舍五入保留指定位数的小数
 */
public class NumberUtils {

    /**
     * 如 ("12.345", 1) => "12.3"；不是数字的文本原样返回
     */
    public static String formatNumber(String value, int scale) {
        try {
            // For example, "2.25" with scale 1 gives "2.3"; toPlainString keeps the result out of
            // exponent notation.
            return new BigDecimal(value.trim()).setScale(scale, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /**
     * 如 (-12.345, 1) => -12.3
     */
    public static double formatNumber(double value, int scale) {
        // valueOf goes through the shortest decimal text of the double, so 2.675 at scale 2 rounds
        // to 2.68, not down from its binary value.
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }
}
