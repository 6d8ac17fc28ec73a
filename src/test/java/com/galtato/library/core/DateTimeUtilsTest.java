package com.galtato.library.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class DateTimeUtilsTest {

    @Test
    public void parsesEachIsoFormKeepingSecondsAndMillis() throws Exception {
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        assertEquals(local.parse("2019-03-04 10:15:30.250"),
                DateTimeUtils.parseDateTime("2019-03-04T10:15:30.250Z"));
        assertEquals(local.parse("2019-03-04 10:15:30.000"),
                DateTimeUtils.parseDateTime("2019-03-04T10:15:30"));
        assertEquals(local.parse("2019-03-04 10:15:00.000"),
                DateTimeUtils.parseDateTime("2019-03-04T10:15Z"));
        assertEquals(local.parse("2019-03-04 10:15:30.000"),
                DateTimeUtils.parseDateTime("2019-03-04 10:15:30"));
        assertNull(DateTimeUtils.parseDateTime("yesterday"));
    }

    @Test
    public void formatsTimestampWithSecondsAndRoundTrips() throws Exception {
        long stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2020-01-02 03:04:05").getTime();
        String text = DateTimeUtils.parseTimeStamp(stamp);
        assertEquals("2020-01-02T03:04:05Z", text);
        assertEquals(new Date(stamp), DateTimeUtils.parseDateTime(text));
        assertEquals(18, DateTimeUtils.getCurrentTimeUtc().length());
    }
}
