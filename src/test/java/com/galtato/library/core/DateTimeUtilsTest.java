/*
 * Checks how DateTimeUtils parses and formats ISO-like date strings while the default time zone is
 * moved to Asia/Tokyo, so reading or writing in the wrong zone shows as a nine-hour error.
 * Expected values come from a UTC format for strings ending in Z and from a default-zone format
 * for those without it. The default zone is put back after each test.
 */
package com.galtato.library.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DateTimeUtilsTest {

    /**
     * Read when JUnit creates the test instance, which happens before setUp changes the default.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();
    private final SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    @Before
    public void setUp() {
        // a device east of UTC, so a time read or written in the wrong zone shows
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void parsesEachIsoFormKeepingSecondsAndMillis() throws Exception {
        // Created after setUp, so it uses the Tokyo default; strings without a Z are expected to
        // be read as device-local time.
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        assertEquals(utc.parse("2019-03-04 10:15:30.250"),
                DateTimeUtils.parseDateTime("2019-03-04T10:15:30.250Z"));
        assertEquals(local.parse("2019-03-04 10:15:30.000"),
                DateTimeUtils.parseDateTime("2019-03-04T10:15:30"));
        assertEquals(utc.parse("2019-03-04 10:15:00.000"),
                DateTimeUtils.parseDateTime("2019-03-04T10:15Z"));
        assertEquals(local.parse("2019-03-04 10:15:30.000"),
                DateTimeUtils.parseDateTime("2019-03-04 10:15:30"));
        // Text in none of the accepted forms gives null instead of an exception.
        assertNull(DateTimeUtils.parseDateTime("yesterday"));
    }

    @Test
    public void formatsTimestampWithSecondsAndRoundTrips() throws Exception {
        long stamp = utc.parse("2020-01-02 03:04:05.000").getTime();
        String text = DateTimeUtils.parseTimeStamp(stamp);
        // The formatted form keeps whole seconds and the Z suffix but drops milliseconds, which is
        // why the round trip below uses a stamp with .000.
        assertEquals("2020-01-02T03:04:05Z", text);
        assertEquals(new Date(stamp), DateTimeUtils.parseDateTime(text));
        // Only the length is checked, because the current time changes from run to run.
        assertEquals(18, DateTimeUtils.getCurrentTimeUtc().length());
    }
}
