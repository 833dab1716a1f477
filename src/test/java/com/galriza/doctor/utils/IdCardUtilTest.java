/*
 * Checks IdCardUtil.isIDCard: 18-character numbers need a real birth date that is not in the
 * future and a matching last check character, where a lower-case x is accepted. 15-digit numbers
 * need only digits and a valid date, and other lengths are refused.
 */
package com.galriza.doctor.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The id card rule the doctor registration checks (GB 11643). */
public class IdCardUtilTest {

    @Test
    public void eighteenDigitsNeedAPastBirthDateAndTheCheckCode() {
        assertTrue(IdCardUtil.isIDCard("110101199003070011"));
        assertTrue(IdCardUtil.isIDCard("11010119900307002x"));
        assertFalse(IdCardUtil.isIDCard("110101199003070012"));
        assertFalse(IdCardUtil.isIDCard("110101199002300014"));
        assertFalse(IdCardUtil.isIDCard("110101209912310015"));
        assertFalse(IdCardUtil.isIDCard("11010119900307001"));
    }

    @Test
    public void fifteenDigitsNeedOnlyAValidBirthDate() {
        assertTrue(IdCardUtil.isIDCard("110101900307001"));
        assertFalse(IdCardUtil.isIDCard("110101901307001"));
        assertFalse(IdCardUtil.isIDCard("11010190030700A"));
    }
}
