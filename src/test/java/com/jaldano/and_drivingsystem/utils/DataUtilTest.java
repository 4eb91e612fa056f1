package com.jaldano.and_drivingsystem.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Rule behind every job's reply handling: a malformed reply reads as failure, not a crash. */
public class DataUtilTest {

    @Test
    public void malformedReplyGivesTheDefaults() {
        String reply = "<html>502 Bad Gateway</html>";
        assertEquals(-1, DataUtil.getCode(reply));
        assertEquals("", DataUtil.getErrorCMsg(reply));
        assertEquals("", DataUtil.getdata(reply));
        assertNull(DataUtil.getDataParams(reply, "is_match"));
    }
}
