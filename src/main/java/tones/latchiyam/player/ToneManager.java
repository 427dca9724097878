/*
 * Converts between milliseconds, display strings and 0 to 100 seek bar values, and turns a raw
 * tone into a system ringtone, notification sound, alarm sound or shareable file. Each set-as
 * method copies the raw resource to a named file in an app folder on external storage and deletes
 * any MediaStore row already pointing at that path. It then inserts a fresh row with the role
 * flags and installs that row's Uri as the default through RingtoneManager. startTask gates this
 * work on write permission and hands it to ToneTask, and showMenu maps popup items to ToneTask's
 * action codes 1 to 3.
 */
package tones.latchiyam.player;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.latchiyam.ayyapan.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

import tones.latchiyam.com.ayypan.MainActivity;

/**
 * Holds no state, so instances are interchangeable, as MainActivity.onClick relies on when it
 * passes a fresh ToneManager.
 */
public class ToneManager {

    /**
     * Format the tone duration from mill sec to human readable string [h:]m:ss
     */
    public String formatTime(long millis) {
        String output = "";
        // Worked example: 3725000 ms gives 5 seconds, 2 minutes and 1 hour, so "1:2:05"; 95000 ms
        // gives "1:35". Only seconds are zero-padded.
        long seconds = millis % 60000 / 1000;
        long minutes = millis % 3600000 / 60000;
        long hours = millis / 3600000;

        String sec = (seconds < 10) ? "0" + seconds : seconds + "";
        String min = minutes + "";
        output = min + ":" + sec;

        // The hour part appears only from one hour upward.
        if (hours > 0) {
            output = hours + ":" + output;
        }

        return output;
    }

    /**
     * Calculate percentage between the current playbar position and total duration
     */
    public int percentage(long currentDuration, long totalDuration) {
        Double percentage = 0.0;

        // Both values are truncated to whole seconds, so 45500 of 180000 ms gives 45 / 180 = 25.
        // For a tone under one second at position 0, the result is 0 / 0, which is NaN, and
        // intValue returns 0.
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        // calculating percentage
        percentage = (((double) currentSeconds) / totalSeconds) * 100;

        // return percentage
        return percentage.intValue();
    }

    /**
     * Convert the percentage in seekbar to mill sec to seek
     */
    public int percentToMillis(int progress, int totalDuration) {
        int currentDuration = 0;
        // Works in whole seconds: 25 percent of 180500 ms uses 180 s, giving 45 s, returned as
        // 45000 ms.
        totalDuration = totalDuration / 1000;
        currentDuration = (int) (((double) progress / 100) * totalDuration);

        // return current duration in milliseconds
        return currentDuration * 1000;
    }


    /**
     * Write raw file to file storage
     */
    public void copyRawToFile(Field field, String fileName, Context context) {

        String absoluteFileName = getToneFile(fileName, context);
        File out = new File(absoluteFileName);

        // An existing file is reused and never rewritten, so the copy happens once per file name.
        if (out.exists())
            return;

        // The id is the field's int value; getResourceId returns 0 if reflection fails.
        int id = TonePlayer.getResourceId(field);

        // try-with-resources closes both streams even when the copy throws.
        try (InputStream in = context.getResources().openRawResource(id);
             OutputStream output = new FileOutputStream(absoluteFileName)) {
            copyStream(in, output);
            output.flush();
        } catch (IOException e) {
            // A partial file is removed, so callers register no file and a later copy starts anew.
            out.delete();
            Log.e("tag", "Failed to copy asset file: " + fileName, e);
        }

    }

    public void copyStream(InputStream in, OutputStream out) throws IOException {

        // Copies in 1 KB chunks until read returns -1, and leaves closing both streams to the
        // caller.
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }


    /**
     * get full path of the tone in the app directory on external storage
     */
    public String getToneFile(String fileName, Context context) {

        // Both copies and lookups go through this method, so a given file name always resolves to
        // the same app folder at the storage root.
        String filePath = Environment.getExternalStorageDirectory().getPath();
        File appDirectory = new File(filePath, context.getString(R.string.app_name));

        if (!appDirectory.exists()) {
            appDirectory.mkdirs();
        }

        return appDirectory.getAbsolutePath() + "/" + fileName;
    }


    /**
     * show progress dialog
     */
    public static ProgressDialog createProgressDialog(Context context, String action_str) {
        // Shows immediately, so it must be created on the UI thread.
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(action_str);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // spinner style
        // The dialog ends up non-cancelable; only ToneTask.showResult dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }

    public void setAsNotification(Field toneField, Context context, int duration) {

        // Each role has its own suffix, giving it its own file. For example, aanantham becomes
        // aanantham_noti, and the TITLE below becomes aanantham_noti_noti.
        String fileName = TonePlayer.getFieldNameWithSuffix(toneField, "_noti");
        String absoluteFileName = getToneFile(fileName, context);

        File out = new File(absoluteFileName);
        if (!out.exists()) {
            copyRawToFile(toneField, fileName, context);
        }

        // Checked again because the copy may have failed and deleted the file; in that case
        // nothing in the system changes.
        if (out.exists()) {

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, out.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, out.getName() + "_noti");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            values.put(MediaStore.Audio.Media.ARTIST, context.getString(R.string.app_name));
            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            values.put(MediaStore.Audio.Media.DURATION, duration);

            //delete existing
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(out.getAbsolutePath());
            // Deleting first leaves at most one MediaStore row for this path once the insert below
            // has run.
            deleteExisting(context, out.getAbsolutePath(), uri);

            //insert as notification tone
            Uri newUri = context.getContentResolver().insert(uri, values);

            // Writing the default sound needs system-settings access, which startTask checks
            // before this runs.
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, newUri);
        }
    }

    /**
     * Same flow as setAsNotification, with the "_ring" suffix, IS_RINGTONE set and the ringtone
     * slot installed.
     */
    public void setAsRingtone(Field toneField, Context context, int duration) {

        String fileName = TonePlayer.getFieldNameWithSuffix(toneField, "_ring");
        String absoluteFileName = getToneFile(fileName, context);

        File out = new File(absoluteFileName);
        if (!out.exists())
            copyRawToFile(toneField, fileName, context);

        if (out.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, out.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, out.getName() + "_ring");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            values.put(MediaStore.Audio.Media.ARTIST, context.getString(R.string.app_name));
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            values.put(MediaStore.Audio.Media.DURATION, duration);

            //delete exists content
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(out.getAbsolutePath());
            deleteExisting(context, out.getAbsolutePath(), uri);

            //updated new ringtone
            Uri newUri = context.getContentResolver().insert(uri, values);

            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
        }
    }

    public void deleteExisting(Context context, String path, Uri uri) {

        // Removes every row whose DATA column equals the path; the logged count is 0 when none
        // existed.
        int deletedRows = context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{path});

        Log.i("tones_log", "deleted row = " + deletedRows);
    }

    /**
     * Same flow as setAsNotification, with the "_alarm" suffix, IS_ALARM set and the alarm slot
     * installed.
     */
    public void setAsAlarm(Field toneField, Context context, int duration) {
        String fileName = TonePlayer.getFieldNameWithSuffix(toneField, "_alarm");
        String absoluteFileName = getToneFile(fileName, context);

        File out = new File(absoluteFileName);
        if (!out.exists())
            copyRawToFile(toneField, fileName, context);

        if (out.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, out.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, out.getName() + "_alarm");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            values.put(MediaStore.Audio.Media.ARTIST, context.getString(R.string.app_name));
            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            values.put(MediaStore.Audio.Media.DURATION, duration);

            //content uri for the file
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(out.getAbsolutePath());

            //delete existing
            deleteExisting(context, out.getAbsolutePath(), uri);

            //insert new alarm tone
            Uri newUri = context.getContentResolver().insert(uri, values);

            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, newUri);
        }
    }

    public void shareTone(Field toneField, Context context) {

        try {

            Intent sendIntent = new Intent(Intent.ACTION_SEND);

            // Uses the plain field name with no suffix, the same name ToneTask's action 4 copies
            // to, so the two must agree.
            String fileName = getToneFile(TonePlayer.getFieldName(toneField), context);
            File toneFile = new File(fileName);
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(toneFile));

            sendIntent.setType("audio/*");

            // If the copy failed and the file is missing, nothing is shown.
            if (toneFile.exists())
                context.startActivity(Intent.createChooser(sendIntent, "Share audio using"));

        } catch (Exception e) {
            Log.e("share", e.getMessage(), e);
        }
    }


    public void startTask(MainActivity mainActivity, Field field, int duration, int action, String text) {

        // When permission is missing, this only starts the request; the task is not queued, so the
        // user must trigger it again.
        if (!mainActivity.hasWritePermission()) {
            mainActivity.requestWritePermission();
        } else {
            new ToneTask(mainActivity, field, duration, action, text).execute();
        }

    }

    public static void showMenu(View view, final Field field, final ToneManager manager, final MainActivity activity) {
        PopupMenu popup = new PopupMenu(activity, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.main, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // An unmatched item leaves action 0, which matches no case in ToneTask, so only
                // the dialog appears and is then dismissed.
                int action = 0;
                switch (item.getItemId()) {
                    case R.id.ring:
                        action = 1;
                        break;
                    case R.id.noti:
                        action = 2;
                        break;
                    case R.id.alarm:
                        action = 3;
                        break;
                }
                // The duration is measured on the calling thread before the task starts.
                manager.startTask(activity, field, TonePlayer.getResourceDuration(activity,field), action, "Loading");
                return true;
            }
        });
        popup.show();
    }
}
