/*
 * isIDCard normalises the text, then checks either the 15-digit or the 18-digit form; both hand
 * the embedded birth date to isDate, and the 18-digit form also checks the weighted checksum
 * against its last character.
 */
package com.galriza.doctor.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 身份证号校验（GB 11643-1999）：15位全数字；18位前17位数字、出生日期有效、校验码正确
 */
public class IdCardUtil {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static boolean isIDCard(String id) {
        // A null id throws NullPointerException here; surrounding spaces are dropped and a
        // lowercase x check character is accepted.
        id = id.trim().toUpperCase();
        if (id.length() == 15) {
            // The 15-digit form stores a two-digit year, so 19 is prefixed: digits 800101 at
            // positions 6 to 11 become 19800101.
            return id.matches("\\d{15}") && isDate("19" + id.substring(6, 12));
        }
        if (id.length() != 18 || !id.matches("\\d{17}[\\dX]") || !isDate(id.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // The first 17 digits are weighted and summed, and the remainder mod 11 picks the expected
        // last character: remainder 0 needs 1, remainder 2 needs X.
        return CHECK_CODES[sum % 11] == id.charAt(17);
    }

    private static boolean isDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Strict parsing rejects impossible dates such as 19990230 instead of rolling them into
        // March.
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            // A birth date later than now fails; today or earlier passes.
            return !date.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
