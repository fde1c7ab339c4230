/*
 * Checks formatDuration across midnight, across a month end, and over a span longer than one
 * calendar month.
 */
package util;

import static org.junit.Assert.assertEquals;

import org.joda.time.LocalDateTime;
import org.junit.Test;

public class UiUtilsTest {

    @Test
    public void formatDurationCountsTheTimeBetweenAcrossDayAndMonthEnds() {
        assertEquals("1h 0m 0s", UiUtils.formatDuration(new LocalDateTime(2026, 3, 1, 23, 30),
                new LocalDateTime(2026, 3, 2, 0, 30)));
        assertEquals("1d 0h 0m 0s", UiUtils.formatDuration(new LocalDateTime(2026, 11, 30, 12, 0),
                new LocalDateTime(2026, 12, 1, 12, 0)));
        // The two points are two months and five days apart, yet only the months show, since a
        // non-zero month count returns before any days are counted.
        assertEquals("2 months", UiUtils.formatDuration(new LocalDateTime(2026, 1, 15, 12, 0),
                new LocalDateTime(2026, 3, 20, 12, 0)));
    }
}
