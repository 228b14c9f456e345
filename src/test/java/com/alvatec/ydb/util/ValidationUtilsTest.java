/*
 * Checks ValidationUtils.isValidPhone with two valid numbers and refusals for null, empty, a bad
 * first or second digit, ten or twelve digits, a country prefix, spaces, a letter and a trailing
 * newline.
 */
package com.alvatec.ydb.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The contact rule of the feedback screen: a mainland mobile number, 1 and 3-9, eleven digits. */
public class ValidationUtilsTest {

    @Test
    public void onlyElevenDigitMobileNumbersPass() {
        assertTrue(ValidationUtils.isValidPhone("13800138000"));
        assertTrue(ValidationUtils.isValidPhone("19912345678"));
        String[] refused = {null, "", "12012345678", "23800138000", "1380013800", "138001380000",
                "+8613800138000", "138 0013 8000", "1380013800a", "13800138000\n"};
        for (String phone : refused) {
            assertFalse(phone, ValidationUtils.isValidPhone(phone));
        }
    }
}
