/*
 * Checks the text form of phone numbers, verification codes and payout accounts.
 */
package com.brivenor.courier.common.util;

public class RegexUtils {

    public static boolean isPhoneNumber(String phone) {
        // matches() covers the whole string: a 1 followed by ten more digits, eleven in all.
        return phone != null && phone.matches("1\\d{10}");
    }

    public static boolean isVerificationCode(String code) {
        return code != null && code.matches("\\d{6}");
    }

    /** 支付宝账号：手机号或邮箱 */
    public static boolean isValidAlipay(String account) {
        return isPhoneNumber(account) || account.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

}
