/*
 * Checks how App turns the face ids collected so far into the comma-separated text that is sent.
 */
package com.jaldano.and_drivingsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The collected face ids are sent as three, padded with the last one. */
public class AppFaceVerifyIdsTest extends AppTestSupport {

    /**
     * Clears the list first, so each call sees only the ids it is given.
     */
    private static String idsOf(long... ids) {
        App.INSTANCE.clearFaceVerifyIds();
        for (long id : ids) App.INSTANCE.addFaceVerifyId(id);
        return App.INSTANCE.getFaceVerifyIds();
    }

    @Test
    public void idsArePaddedToThreeOrCutToThree() {
        // No ids gives null, not an empty string.
        assertNull(idsOf());
        assertEquals("5,5,5", idsOf(5));
        assertEquals("5,9,9", idsOf(5, 9));
        // A fourth id is dropped, leaving the first three.
        assertEquals("1,2,3", idsOf(1, 2, 3, 4));
    }
}
