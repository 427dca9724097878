/*
 * Exercises MainActivity's set-as-tone and share paths, which copy a raw tone into a Tones folder
 * on external storage. The copy runs as a background task behind a progress dialog. Afterwards the
 * app either updates the media store and the default ringtone or opens a send chooser. setUp sends
 * AsyncTask work to a paused executor, so each test taps and then calls finishTask to run the
 * background part and deliver its result on the main looper. The last test walks the permission
 * chain: storage is requested first, then write-settings through the system settings screen,
 * before any task starts.
 */
package tones.latchiyam.com.ayypan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.latchiyam.ayyapan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SetAndShareTest {

    /**
     * Holds submitted background work until runAll, so a test can see the dialog while the copy is
     * still pending.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // The 10,900 ms here is what the inserted row's DURATION is expected to carry.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10_900, 0));
        ShadowPausedAsyncTask.overrideExecutor(background);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        background.shutdown();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void grantStorage() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void setWriteSettings(int mode) {
        // The write-settings grant is an app op, not a runtime permission, so it is set here for
        // this uid and package.
        activity.getSystemService(AppOpsManager.class)
                .setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), mode);
    }

    /** Runs the task that a tap started: its background work, then its result on the UI thread. */
    private void finishTask() {
        // The dialog must be up before the work runs and gone once its result is posted, which
        // proves both halves ran and in that order.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        background.runAll();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps the item of the set menu that the last tap opened. */
    private void chooseFromMenu(int position) {
        ListView menu = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        // A null view is passed; the position alone picks the menu item.
        menu.performItemClick(null, position, 0);
    }

    private void assertCopyOf(int rawId, File file) throws Exception {
        try (InputStream in = activity.getResources().openRawResource(rawId)) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
    }

    @Test
    public void rowButtonSetsTheToneAsRingtone() throws Exception {
        grantStorage();
        ListView list = activity.findViewById(R.id.list);
        // Row 4 holds the audio tone, and its button opens the set menu, where item 0 is the
        // ringtone choice.
        list.getChildAt(4).findViewById(R.id.tone_set).performClick();
        idle();
        chooseFromMenu(0);
        finishTask();

        // Ringtone copies are named after the tone with an _ring suffix, so audio becomes
        // audio_ring.
        File file = new File(Environment.getExternalStorageDirectory(), "Tones/audio_ring");
        assertCopyOf(ToneResources.RawTones.audio, file);
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        ShadowContentResolver.DeleteStatement delete = resolver.getDeleteStatements().get(0);
        // Any row for the same file path is deleted first, and the insert then goes to that same
        // media store URI.
        assertEquals(MediaStore.MediaColumns.DATA + "=?", delete.getWhere());
        assertArrayEquals(new String[]{file.getAbsolutePath()}, delete.getSelectionArgs());
        ShadowContentResolver.InsertStatement insert = resolver.getInsertStatements().get(0);
        assertEquals(delete.getUri(), insert.getUri());
        ContentValues row = insert.getContentValues();
        assertEquals(file.getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
        // The ringtone choice flags the row as a ringtone and not as an alarm.
        assertTrue(row.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        assertFalse(row.getAsBoolean(MediaStore.Audio.Media.IS_ALARM));
        assertEquals(10_900, (int) row.getAsInteger(MediaStore.Audio.Media.DURATION));
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
        // The default ringtone becomes the inserted row's URI: the table URI followed by one more
        // path segment.
        assertTrue(ringtone.toString().startsWith(insert.getUri() + "/"));
    }

    @Test
    public void aToneThatCouldNotBeCopiedIsNotSet() throws Exception {
        grantStorage();
        // A file where the app's folder belongs makes the copy fail, as unavailable storage does.
        File folder = new File(Environment.getExternalStorageDirectory(), "Tones");
        // createNewFile must succeed, so a plain file now sits where the Tones folder would be
        // made.
        assertTrue(folder.createNewFile());
        ListView list = activity.findViewById(R.id.list);
        list.getChildAt(4).findViewById(R.id.tone_set).performClick();
        idle();
        chooseFromMenu(0);
        finishTask();

        // A failed copy stops before the media store and settings are touched: nothing is inserted
        // and the default ringtone stays unset.
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void shareCopiesTheToneAndOpensAChooser() throws Exception {
        grantStorage();
        ListView list = activity.findViewById(R.id.list);
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Row 1 starts achan_kovil_arase, and opening the panel makes its share button reachable.
        activity.findViewById(R.id.bootom_view).performClick();
        activity.findViewById(R.id.share).performClick();
        finishTask();

        // Shared copies keep the tone's plain name, with no suffix.
        File file = new File(Environment.getExternalStorageDirectory(), "Tones/achan_kovil_arase");
        assertCopyOf(ToneResources.RawTones.achan_kovil_arase, file);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        // The send intent is typed as any audio and carries a file URI for the copy.
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void withoutGrantsATapAsksForThemOneAfterTheOther() {
        ListView list = activity.findViewById(R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        activity.findViewById(R.id.share).performClick();
        // Without storage access, a tap requests it with request code 1 and starts no task, so no
        // dialog appears.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowDialog.getLatestDialog());

        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denied result gives only this toast.
        assertEquals("You need to grand permissions for avail this feature", ShadowToast.getTextOfLatestToast());

        grantStorage();
        // Storage is granted but write-settings is refused, so the granted result goes on to an
        // explaining dialog.
        setWriteSettings(AppOpsManager.MODE_ERRORED);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Its positive button sends the user to the system write-settings screen with request code
        // 200.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.intent.getAction());
        assertEquals(200, asked.requestCode);

        setWriteSettings(AppOpsManager.MODE_ALLOWED);
        // Coming back with the grant now allowed shows a toast, and the next share tap starts the
        // task behind its dialog.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals("Now you can set able to set / share the tone", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.share).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
