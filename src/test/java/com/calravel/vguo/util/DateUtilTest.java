/*
 * Pins two boundary cases of the util helpers: DateUtil.getBeforeMonths stepping back one month
 * from a day that the earlier month lacks, and StringUtil.getInputString decoding a UTF-8
 * character whose bytes arrive in two separate reads.
 */
package com.calravel.vguo.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.GregorianCalendar;

/** Date and stream helpers on input that crosses a boundary: a month's end, a read's end. */
public class DateUtilTest {

    @Test
    public void aMonthBackFromADayTheTargetMonthLacksEndsOnItsLastDay() {
        // 30 March is not March's last day, and February has no 30th.
        String back = DateUtil.formatDate(DateUtil.getBeforeMonths(
                new GregorianCalendar(2025, 2, 30).getTime(), 1), "yyyy-MM-dd");
        // GregorianCalendar months are 0-based, so 2 is March. One month back from 30 March 2025
        // must land on 28 February, February's last day in that non-leap year, rather than
        // spilling over into March.
        assertEquals("2025-02-28", back);
    }

    @Test
    public void aCharacterSplitBetweenTwoReadsStaysWhole() throws Exception {
        // 4095 ASCII letters take one byte each, so the string encodes to 4098 bytes in all.
        char[] text = new char[4096];
        Arrays.fill(text, 'a');
        text[4095] = '中'; // bytes 4095 to 4097 in UTF-8, over the 4096-byte read
        String expected = new String(text);
        // A decoder that converted each read on its own would turn the split bytes into
        // replacement characters, and the strings would no longer be equal.
        assertEquals(expected, StringUtil.getInputString(
                new ByteArrayInputStream(expected.getBytes("UTF-8")), "UTF-8"));
    }
}
