/*
 * Checks that RFC5545DateFormatter writes a date as eight digits and reads it back as local
 * midnight. It also checks that a date-time survives a round trip through its own output, that an
 * explicit offset is read as UTC, and that a dashed date or null gives null.
 */
package com.nornera.android.core.util.date;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class RFC5545DateFormatterTest
{
  @Test
  public void formatsAndParsesBothPatterns()
  {
    Date dateTime = new GregorianCalendar(2026, Calendar.MARCH, 7, 13, 45, 30).getTime();
    Date day = new GregorianCalendar(2026, Calendar.MARCH, 7).getTime();

    assertEquals("20260307", RFC5545DateFormatter.formatDate(dateTime));
    assertEquals(day, RFC5545DateFormatter.parse("20260307"));
    // The date-only pattern is tried first; it must not swallow a date-time and drop its time.
    assertEquals(dateTime, RFC5545DateFormatter.parse(RFC5545DateFormatter.formatDateTime(dateTime)));
    // Date.UTC counts years from 1900, so 126 is 2026. With the +0000 offset the expected instant
    // is 13:45:30 UTC whatever the JVM's default zone is.
    assertEquals(new Date(Date.UTC(126, Calendar.MARCH, 7, 13, 45, 30)),
        RFC5545DateFormatter.parse("20260307T134530+0000"));

    assertNull(RFC5545DateFormatter.parse("2026-03-07"));
    assertNull(RFC5545DateFormatter.parse(null));
  }
}
