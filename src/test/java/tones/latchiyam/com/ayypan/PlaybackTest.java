/*
 * Drives MainActivity through Robolectric with a faked decoder, then checks what the player plays,
 * which icons and texts it shows, how the panel opens and closes, and how playback follows the
 * lifecycle. Each test taps rows and buttons and moves the main looper's clock forward. setUp
 * installs the fake media info and a hook that records each MediaPlayer as it is created, then
 * builds the activity. Every step that posts work must be followed by idleFor before asserting.
 */
package tones.latchiyam.com.ayypan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.latchiyam.ayyapan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import tones.latchiyam.player.TonePlayer;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Holds the player created most recently; the create hook overwrites it, so a test that needs
     * an older one must keep its own reference.
     */
    private MediaPlayer mediaPlayer;

    @Before
    public void setUp() {
        // Stands in for the device's decoder: each tone is 10.9 s long and is known by its offset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "offset " + offset);
        // Every source reports 10,900 ms, so tones end after 10.9 s and the seek arithmetic works
        // in 10 whole seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10_900, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mediaPlayer = player);
        start();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Zero millis still runs tasks that are already due on the main looper, so work posted
        // during setup is done before a test starts.
        idleFor(0);
    }

    private void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void tapRow(int position) {
        ListView list = activity.findViewById(R.id.list);
        // The child index equals the list position only because the list shows its rows from the
        // top without scrolling.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idleFor(0);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void assertPlaying(boolean playing) {
        // The play and play_pause buttons must always show the same icon: pause while playing,
        // play while stopped.
        int res = playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play;
        assertEquals(playing, mediaPlayer.isPlaying());
        assertEquals(res, icon(R.id.play));
        assertEquals(res, icon(R.id.play_pause));
    }

    @Test
    public void rowTapPlaysItsToneAndBothButtonsToggle() throws Exception {
        tapRow(2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bootom_view).getVisibility());
        assertEquals("Achankovil", text(R.id.songs_title));
        long offset = activity.getResources().openRawResourceFd(ToneResources.RawTones.achankovil).getStartOffset();
        // The descriptor transform names a source by its offset, so matching offsets proves that
        // the achankovil raw resource was loaded.
        assertEquals(DataSource.toDataSource("offset " + offset), shadowOf(mediaPlayer).getDataSource());
        assertPlaying(true);

        click(R.id.play);
        assertPlaying(false);
        click(R.id.play_pause);
        assertPlaying(true);
    }

    @Test
    public void panelFollowsTheToneSeeksAndBackClosesIt() {
        tapRow(0);
        click(R.id.bootom_view);
        assertEquals(View.GONE, activity.findViewById(R.id.list_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_layout).getVisibility());

        // After 2.3 s the whole-second times read 0:02 of 0:10, and 2 of 10 seconds gives progress
        // 20.
        idleFor(2_300);
        assertEquals("0:02", text(R.id.startText));
        assertEquals("0:10", text(R.id.endText));
        SeekBar seekBar = activity.findViewById(R.id.seekBar1);
        assertEquals(20, seekBar.getProgress());

        // Letting go at 55% of 10.9 s seeks to 55% of 10 whole seconds.
        seekBar.setProgress(55);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idleFor(0);
        // 55% of 10 s is 5.5 s, which drops to 5 whole seconds.
        assertEquals(5_000, mediaPlayer.getCurrentPosition());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.player_layout).getVisibility());
        // Once the panel is closed, the shown time stops refreshing even as 2 s pass.
        String shown = text(R.id.startText);
        idleFor(2_000);
        assertEquals(shown, text(R.id.startText));

        click(R.id.bootom_view);
        // The first back closes an open panel without finishing; only a second back finishes the
        // activity.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list_layout).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nextPreviousAndTrackEndMoveThroughTheList() {
        tapRow(0);
        click(R.id.prev);
        // Previous on the first tone stays on that tone.
        assertEquals("Aanantham", text(R.id.songtitle));
        click(R.id.next);
        assertEquals("Achan_kovil_arase", text(R.id.songtitle));
        assertEquals("Achan_kovil_arase", text(R.id.songs_title));
        assertPlaying(true);
        click(R.id.prev);
        assertEquals("Aanantham", text(R.id.songtitle));

        // The tone ends: the next one plays.
        idleFor(11_000);
        assertEquals("Achan_kovil_arase", text(R.id.songtitle));
        assertPlaying(true);

        tapRow(15);
        assertEquals("Villaali_veerane", text(R.id.songtitle));
        click(R.id.next);
        // Next on the last of 16 tones only shows a toast and keeps the current tone.
        assertEquals("End of the list", ShadowToast.getTextOfLatestToast());
        assertEquals("Villaali_veerane", text(R.id.songtitle));

        // After the last tone ends, the first plays.
        idleFor(11_000);
        assertEquals("Aanantham", text(R.id.songtitle));
        assertPlaying(true);
    }

    @Test
    public void leavingPausesComingBackResumesAndDestroyReleases() {
        tapRow(1);
        controller.pause();
        assertFalse(mediaPlayer.isPlaying());
        controller.resume();
        assertTrue(mediaPlayer.isPlaying());

        // A reference is kept because destroy releases this player and start() below overwrites
        // mediaPlayer with a new one.
        MediaPlayer released = mediaPlayer;
        controller.pause().stop().destroy();
        // END is the state a MediaPlayer enters once it is released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(released).getState());

        start();
        tapRow(1);
        // Checks through the TonePlayer singleton that a rebuilt activity can play again after the
        // old player was released.
        assertTrue(TonePlayer.getInstance().isPlaying());
    }
}
