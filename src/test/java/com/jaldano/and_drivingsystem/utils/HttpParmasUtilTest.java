/*
 * Checks the form maps that HttpParmasUtil.POST builds for submissions. The id goes under the key
 * named by the last argument, the saved access token is always added, and face_verify_ids is
 * present only when a value is given.
 */
package com.jaldano.and_drivingsystem.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.jaldano.and_drivingsystem.AppTestSupport;
import java.util.Map;
import org.junit.Test;

/** Submissions name study_id or exam_id by type and send face ids only when present. */
public class HttpParmasUtilTest extends AppTestSupport {

    @Test
    public void submissionsCarryTheTypedIdAndFaceIdsOnlyWhenPresent() {
        // The token must be saved before the maps are built, because every expected map includes
        // it.
        SharedPreferencesUtils.setaccess_token("tok");
        assertEquals("{access_token=tok, answers=[], face_verify_ids=5,9,9, study_id=1}",
                sorted(HttpParmasUtil.POST.examfinish(1, "[]", "5,9,9", "study_id")));
        assertEquals("{access_token=tok, answers=[], exam_id=201}", sorted(HttpParmasUtil.POST.examfinish(201, "[]", null, "exam_id")));
        assertEquals("{access_token=tok, face_verify_ids=5,5,5, mins=30, plan_id=3}",
                sorted(HttpParmasUtil.POST.planRecord(3, 30, "5,5,5")));
        assertFalse(HttpParmasUtil.POST.planRecord(3, 30, null).containsKey("face_verify_ids"));
    }

    private static String sorted(Map<String, String> map) {
        // Copying into a TreeMap orders the keys, so the string comparison does not depend on the
        // iteration order of the returned map.
        return new java.util.TreeMap<>(map).toString();
    }
}
