/*
 * Divides two doubles through BigDecimal, using their Double.toString decimal forms. 0.1 is
 * therefore treated as exactly 0.1 before rounding half up to scale places.
 */
package com.telvivo.bdxc.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 精确的小数运算
 */
public class DoubleUtil {

    /**
     * v1 / v2，保留 scale 位小数，四舍五入
     */
    public static double div(double v1, double v2, int scale) {
        // Throws ArithmeticException when v2 is zero.
        return new BigDecimal(Double.toString(v1))
                .divide(new BigDecimal(Double.toString(v2)), scale, RoundingMode.HALF_UP)
                .doubleValue();
    }
}
