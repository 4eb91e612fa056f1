/*
 * Checks `ExamListAdapter.ToCH`, which writes question numbers as Chinese numerals.
 */
package com.jaldano.and_drivingsystem.adapter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Questions are numbered in Chinese numerals. */
public class ExamListAdapterTest {

    @Test
    public void numbersAreWrittenInChinese() {
        assertEquals("一", ExamListAdapter.ToCH(1));
        // Ten is written as a bare 十, not 一十.
        assertEquals("十", ExamListAdapter.ToCH(10));
        assertEquals("十一", ExamListAdapter.ToCH(11));
        assertEquals("二十", ExamListAdapter.ToCH(20));
        assertEquals("二十一", ExamListAdapter.ToCH(21));
        // A zero tens digit inside a number is written as 零: 105 → 一百零五.
        assertEquals("一百零五", ExamListAdapter.ToCH(105));
    }
}
