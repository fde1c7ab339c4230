package util;

import com.vaadin.ui.UI;

import org.joda.time.LocalDateTime;
import org.joda.time.Period;

/**
 * Helpers that the trace recording screens share.
 */
public final class UiUtils {

    private UiUtils() {
    }

    /**
     * Makes the script the body of the page's beforeunload handler. "return false;" makes the
     * browser ask before leaving the page, "return;" stops it asking.
     */
    public static void setBeforeUnloadScript(final UI ui, final String script) {
        ui.getPage().getJavaScript().execute("window.onbeforeunload = function() { " + script + " };");
    }

    /**
     * The time from start to end in its largest unit: "2 years", "3 months", or days, hours,
     * minutes and seconds down from the first that is not zero, such as "2h 3m 4s".
     */
    public static String formatDuration(final LocalDateTime start, final LocalDateTime end) {
        final Period duration = new Period(start, end);
        final int years = duration.getYears();
        if (years > 0) {
            return years + " years";
        }
        final int months = duration.getMonths();
        if (months > 0) {
            return months + " months";
        }
        final int days = duration.toStandardDays().getDays();
        final int hours = duration.toStandardHours().getHours() - days * 24;
        final int minutes = duration.toStandardMinutes().getMinutes() - duration.toStandardHours().getHours() * 60;
        final int seconds = duration.toStandardSeconds().getSeconds() - duration.toStandardMinutes().getMinutes() * 60;
        if (days > 0) {
            return days + "d " + hours + "h " + minutes + "m " + seconds + "s";
        }
        if (hours > 0) {
            return hours + "h " + minutes + "m " + seconds + "s";
        }
        if (minutes > 0) {
            return minutes + "m " + seconds + "s";
        }
        return seconds + "s";
    }
}
