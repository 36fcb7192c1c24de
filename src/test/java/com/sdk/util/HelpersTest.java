/*
 * Checks three small helpers: the MD5 text form, the Logger's on/off switch, and FunctionType
 * lookup by value.
 */
package com.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sdk.util.entity.FunctionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void md5IsLowerHexWithLeadingZerosOrEmptyAndCutToLength() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Util.getMd5("abc"));
        // Null and empty input both give empty text, not the digest of empty input.
        assertEquals("", Util.getMd5(null));
        assertEquals("", Util.getMd5(""));
        // The length form keeps the first 16 hex characters of the full 32-character digest.
        assertEquals("900150983cd24fb0", Util.getMd5("abc", 16));
        assertEquals("", Util.getMd5("", 16));
    }

    @Test
    public void loggerWritesOnlyWhileEnabled() {
        Logger.setEnable(false);
        try {
            Logger.e("HelpersTest", "hidden");
        } finally {
            // The switch is static, so it is turned back on in finally for the tests that read
            // logs.
            Logger.setEnable(true);
        }
        Logger.e("HelpersTest", "shown");
        // Only the message logged while enabled was recorded.
        assertEquals(1, ShadowLog.getLogsForTag("HelpersTest").size());
        assertEquals("shown", ShadowLog.getLogsForTag("HelpersTest").get(0).msg);
    }

    @Test
    public void functionTypeByValueFindsTypeOrNull() {
        assertEquals(FunctionType.INSTALL, FunctionType.getByValue(9));
        assertNull(FunctionType.getByValue(42));
    }
}
