/*
 * Wraps one MediaPlayer shared app-wide through a lazily created singleton, and exposes the tone
 * catalogue as the public fields of ToneResources.RawTones, read by reflection. A Field's name
 * supplies the title and file name, and its int value the raw resource id that play and
 * getResourceDuration open. play or setOnCompletionListener creates the MediaPlayer when it is
 * absent, and release drops it. Position, duration, seek and toggle calls assume a MediaPlayer
 * exists.
 */
package tones.latchiyam.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;
import java.lang.reflect.Field;

import tones.latchiyam.com.ayypan.ToneResources;

public class TonePlayer {

    private MediaPlayer player;
    private static TonePlayer instance;

    public static TonePlayer getInstance() {
        if (instance == null)
            instance = new TonePlayer();
        return instance;
    }

    private Field[] fields;

    public Field[] getFields() {
        if (fields == null) {
            // The reflection result is cached, so every caller indexes the same array.
            fields = ToneResources.RawTones.class.getFields();
        }
        return fields;
    }

    /***
     * Get audio file name for using it another method
     */
    public static String getFieldName(Field tone) {
        return tone.getName();
    }

    public static String getFieldNameWithSuffix(Field tone, String suffix) {
        return tone.getName() + suffix;
    }

    public static String capitalize(String str) {
        StringBuilder newStr = new StringBuilder(str);
        // Uppercases only the first character: "sami_saranam" becomes "Sami_saranam".
        newStr.setCharAt(0, Character.toUpperCase(newStr.charAt(0)));
        return newStr.toString();
    }

    /**
     * Return the duration of the audio in mill sec
     */
    public static int getResourceDuration(Context context, Field tone) {
        // Uses a temporary player, released straight away, so the shared player is not disturbed.
        MediaPlayer mediaPlayer = MediaPlayer.create(context, getResourceId(tone));
        int duration = mediaPlayer.getDuration();
        mediaPlayer.release();
        return duration;
    }

    /**
     * return the ids of the raw resources
     */
    public static int getResourceId(Field tone) {
        int id = 0;
        try {
            // For a static field, getInt ignores its object argument. The method returns 0 if
            // access fails.
            id = tone.getInt(tone);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return id;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        if (player == null)
            player = new MediaPlayer();
        player.setOnCompletionListener(listener);
    }

    /**
     * Play the tone file
     */
    public void play(Field tone, Context context) {
        try {

            if (player == null) {
                player = new MediaPlayer();
            }
            // reset returns the player to idle from any prior state, so a new data source can be
            // set.
            player.reset();

            AssetFileDescriptor afd = context.getResources().openRawResourceFd(getResourceId(tone));

            try {
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                afd.close();
            }
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            // The replacement player has no completion listener until setOnCompletionListener is
            // called again, as MainActivity.onResume does.
            player.release();
            player = new MediaPlayer();
        }
    }

    public int getPosition() {
        return player.getCurrentPosition();
    }

    public int getDuration() {
        return player.getDuration();
    }

    public void seekTo(int milSec) {
        player.seekTo(milSec);
    }

    public void pauseAt(int milSec) {
        seekTo(milSec);
        player.pause();
    }

    public boolean isPlaying() {
        try {
            // After release the player is null, so the exception path returns false.
            return player.isPlaying();
        } catch (Exception e) {
        }
        return false;
    }

    public int togglePlayPause() {
        int res;
        if (player.isPlaying()) {
            player.pause();
            res = android.R.drawable.ic_media_play;
        } else {
            player.start();
            res = android.R.drawable.ic_media_pause;
        }
        return res;
    }

    public void release() {
        player.stop();
        player.release();
        player = null;
    }
}
