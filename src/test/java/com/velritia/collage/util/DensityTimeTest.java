package com.velritia.collage.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DensityTimeTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void dpScaleWithDensityAndRound() {
        assertEquals(30, DensityUtil.dp2px(10));
        assertEquals(2, DensityUtil.dp2px(0.5f));
        assertEquals(1080, DensityUtil.getScreenWidth());
    }

    @Test
    public void storyDatesAreLocalDays() {
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.JANUARY, 5, 23, 59, 0);
        long lateEvening = c.getTimeInMillis();
        assertEquals("2024-01-05", TimeUtils.formatTime(lateEvening));
        c.set(2024, Calendar.JANUARY, 5, 0, 1, 0);
        assertEquals(0, TimeUtils.compareDays(lateEvening, c.getTimeInMillis()));
        c.set(2024, Calendar.JANUARY, 6, 0, 1, 0);
        assertEquals(-1, TimeUtils.compareDays(lateEvening, c.getTimeInMillis()));
        c.set(2024, Calendar.MARCH, 31, 12, 0, 0);
        assertEquals(86, TimeUtils.compareDays(c.getTimeInMillis(), lateEvening));
    }
}
