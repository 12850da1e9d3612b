/*
 * Turns Chinese text into toneless pinyin with pinyin4j, one character at a time.
 */
package com.brivenor.courier.common.util;

import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class PinyinHelper {

    /**
     * Each Chinese character becomes its first lower-case pinyin without tone, e.g. "顺丰" gives
     * "shunfeng"; other characters are kept as they are.
     */
    public static String toPinyin(String text) throws BadHanyuPinyinOutputFormatCombination {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] pinyins = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
            // A character with several readings keeps only the first, and the syllables are joined
            // with no spaces. A character with no reading comes back null and is copied unchanged,
            // e.g. "A1顺" gives "A1shun".
            builder.append(pinyins != null && pinyins.length > 0 ? pinyins[0] : String.valueOf(c));
        }
        return builder.toString();
    }
}
