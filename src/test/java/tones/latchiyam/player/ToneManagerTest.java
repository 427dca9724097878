/*
 * Checks ToneManager's time text and percent conversions against worked values.
 */
package tones.latchiyam.player;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The arithmetic that the player panel's times and seek bar rest on. */
public class ToneManagerTest {

    private final ToneManager manager = new ToneManager();

    @Test
    public void formatTimeShowsHoursOnlyWhenThereAreAny() {
        assertEquals("2:05", manager.formatTime(125_000));
        // 3,725,000 ms is 1 h 2 min 5 s; the minutes are not zero-padded.
        assertEquals("1:2:05", manager.formatTime(3_725_000));
    }

    @Test
    public void percentageWorksInWholeSecondsAndIsZeroUnderOneSecond() {
        assertEquals(10, manager.percentage(1_500, 10_900));
        // A total of 900 ms is 0 whole seconds, and the result is then 0.
        assertEquals(0, manager.percentage(500, 900));
    }

    @Test
    public void percentToMillisSeeksToWholeSeconds() {
        // 50% of 10 whole seconds.
        assertEquals(5_000, manager.percentToMillis(50, 10_900));
    }
}
