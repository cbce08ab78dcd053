package ru.calbeto.taxi.driver.media;

import java.util.Calendar;

public final class TimeUtils {
    /**
     * Local calendar fields of the time: second, minute, hour, day, month (1 to 12), year.
     */
    public static int[] splitTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return new int[] {
                calendar.get(Calendar.SECOND),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.YEAR)
        };
    }
}
