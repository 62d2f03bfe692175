/*
 * Checks an 18-character resident ID number in this order: length, digits, region prefix, birth
 * date and checksum, stopping at the first failure. The date test parses characters 6 to 13
 * strictly and requires a year from 1900 on and a date no later than today. The last character is
 * compared, ignoring case, with the code picked by the weighted digit sum modulo 11.
 */
package com.talroto.sdk.gamesdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 18位居民身份证号校验
 */
public class IDCardUtil {

    // ISO 7064 MOD 11-2 前17位的加权因子
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    // 余数0-10对应的校验码
    private static final String CHECK_CODES = "10X98765432";

    private static final Set<String> PROVINCE_CODES = new HashSet<>(Arrays.asList(
            "11", "12", "13", "14", "15",
            "21", "22", "23",
            "31", "32", "33", "34", "35", "36", "37",
            "41", "42", "43", "44", "45", "46",
            "50", "51", "52", "53", "54",
            "61", "62", "63", "64", "65",
            "71", "81", "82"));

    /**
     * 校验身份证号：长度、省份代码、出生日期、校验码
     */
    public static boolean validate_effective(String id) {
        // A null id throws NullPointerException here instead of returning false.
        if (id.length() != 18) {
            return false;
        }
        String body = id.substring(0, 17);
        if (!body.matches("\\d{17}")) {
            return false;
        }
        if (!PROVINCE_CODES.contains(id.substring(0, 2))) {
            return false;
        }

        String birth = id.substring(6, 14);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Non-lenient parsing rejects a date such as 20230230 instead of rolling it into March.
        format.setLenient(false);
        try {
            format.parse(birth);
        } catch (ParseException e) {
            return false;
        }
        // Both values are fixed-width yyyyMMdd digit strings, so string order equals date order
        // and any birth date after today fails.
        if (Integer.parseInt(birth.substring(0, 4)) < 1900
                || birth.compareTo(format.format(new Date())) > 0) {
            return false;
        }

        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * WEIGHTS[i];
        }
        // Example: a weighted sum of 189 gives 189 % 11 = 2, so the 18th character must be X, and
        // a lower-case x also passes because of toUpperCase.
        return Character.toUpperCase(id.charAt(17)) == CHECK_CODES.charAt(sum % 11);
    }
}
