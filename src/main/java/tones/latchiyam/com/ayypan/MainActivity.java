/*
 * Drives the tone list screen and the player screen: tapping a list row plays that tone through
 * the shared TonePlayer and stores its position as the tag of the bottom bar. Next, previous, set,
 * share and track completion all read that tag back to find the current tone. While the player
 * screen is shown, a Handler reruns progressRunnable every 100 ms to copy position and duration
 * into the seek bar and time labels. Set and share go through ToneManager.startTask, which first
 * checks write permission. The permission flow runs from requestWritePermission through
 * onRequestPermissionsResult and showPermissionDialog to onActivityResult.
 */
package tones.latchiyam.com.ayypan;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.latchiyam.ayyapan.R;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.lang.reflect.Field;

import tones.latchiyam.player.TonePlayer;
import tones.latchiyam.player.ToneManager;

/**
 * Acts as the completion listener of the shared player, so a finished tone moves on to the next
 * one. It is also the click listener handed to ToneListAdapter for per-row menus.
 */
public class MainActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener, View.OnClickListener {
    TonePlayer player;
    ToneManager toneManager;
    ImageButton playButton;
    View playerLayout, listLayout;
    View bottomView;
    SeekBar seekBar;
    TextView songTitle, songsTitle, startText, endText;
    ImageButton nextButton, prevButton, playPauseButton;

    private StartAppAd ad = new StartAppAd(this);

    /**
     * Set only when onPause really paused a playing tone. onResume therefore restarts playback
     * only in that case, and not when the user had paused it.
     */
    Boolean paused = false;
    private Handler handler = new Handler();
    /**
     * Reschedules itself every 100 ms. Because postDelayed sits inside the try, any exception
     * while reading the player ends the loop until startProgressUpdates is called again.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            try {

                long totalDuration = player.getDuration();
                long currentDuration = player.getPosition();

                endText.setText(toneManager.formatTime(totalDuration));

                // Displaying Current Duration time
                startText.setText(toneManager.formatTime(currentDuration));

                // Updating progress bar
                int progress = toneManager.percentage(currentDuration, totalDuration);
                // The value is on a 0 to 100 scale, matching the maximum set in playTrack; for
                // example, 45 s into a 180 s tone gives 25.
                seekBar.setProgress(progress);

                // Run this again after 100 milliseconds
                handler.postDelayed(this, 100);

            } catch (Exception e) {
            }

        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        StartAppSDK.init(this, getString(R.string.app_id), true);
        StartAppAd.showSplash(this, bundle);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // The home arrow is routed to onBackPressed by onOptionsItemSelected, so it first
            // leaves the player screen before leaving the activity.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }

        // A shared singleton: onDestroy releases its MediaPlayer but keeps the instance, which
        // creates a new MediaPlayer on the next setOnCompletionListener or play.
        player = TonePlayer.getInstance();
        toneManager = new ToneManager();
        ListView list = (ListView) findViewById(R.id.list);
        playButton = (ImageButton) findViewById(R.id.play);
        songTitle = (TextView) findViewById(R.id.songtitle);
        playPauseButton = (ImageButton) findViewById(R.id.play_pause);
        nextButton = (ImageButton) findViewById(R.id.next);
        prevButton = (ImageButton) findViewById(R.id.prev);

        songsTitle = (TextView) findViewById(R.id.songs_title);
        startText = (TextView) findViewById(R.id.startText);
        endText = (TextView) findViewById(R.id.endText);
        seekBar = (SeekBar) findViewById(R.id.seekBar1);
        listLayout = findViewById(R.id.list_layout);
        playerLayout = findViewById(R.id.player_layout);

        // Row positions are later used as indices into player.getFields() through getFieldAt, so
        // the adapter's item order must match that array.
        list.setAdapter(new ToneListAdapter(this, player.getFields(), this));

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Field field = (Field) adapterView.getAdapter().getItem(i);
                // bottomView is assigned further down in onCreate, but this listener only runs
                // after onCreate returns, so the field is set by then.
                bottomView.setVisibility(View.VISIBLE);
                player.play(field, MainActivity.this);
                // showTrack stores i as the bottom bar's tag, which is the only record of the
                // current index.
                showTrack(field, i);
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // togglePlayPause returns the icon for the new state; it is applied to both
                // buttons so the bottom bar and the player screen stay in step.
                int res = player.togglePlayPause();
                playButton.setImageResource(res);
                playPauseButton.setImageResource(res);
            }
        });


        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int res = player.togglePlayPause();
                playButton.setImageResource(res);
                playPauseButton.setImageResource(res);
            }
        });

        bottomView = findViewById(R.id.bootom_view);
        bottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches to the player screen and starts the periodic refresh; onBackPressed
                // reverses both.
                listLayout.setVisibility(View.GONE);
                playerLayout.setVisibility(View.VISIBLE);
                startProgressUpdates();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // getCurrentIndex fails when no tone has been chosen yet, and getFieldAt
                    // throws past the last entry; both cases land in the catch. With 16 tones at
                    // index 15, nextIndex 16 shows the toast.
                    int currentIndex = getCurrentIndex();
                    int nextIndex = currentIndex + 1;
                    Field nextField = getFieldAt(nextIndex);
                    playTrack(nextField, nextIndex);
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "End of the list", Toast.LENGTH_LONG).show();
                }
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    int currentIndex = getCurrentIndex();
                    // At index 0 the previous index is -1, getFieldAt throws, and the click does
                    // nothing.
                    int previousIndex = currentIndex - 1;
                    Field previousField = getFieldAt(previousIndex);
                    playTrack(previousField, previousIndex);
                } catch (Exception e) {

                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // remove message Handler from updating progress bar
                handler.removeCallbacks(progressRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                handler.removeCallbacks(progressRunnable);
                int totalDuration = player.getDuration();
                // percentToMillis works in whole seconds, so a drop at 25 on a 180500 ms tone
                // seeks to 45000 ms.
                int currentDuration = toneManager.percentToMillis(seekBar.getProgress(), totalDuration);
                player.seekTo(currentDuration);
                // update timer progress again
                startProgressUpdates();
            }
        });

        ImageButton set = (ImageButton) findViewById(R.id.set);
        ImageButton share = (ImageButton) findViewById(R.id.share);
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Acts on the tone currently shown; before any tone is chosen the lookup
                    // throws and the click does nothing.
                    Field field = getFieldAt(getCurrentIndex());
                    ToneManager.showMenu(v, field, toneManager, MainActivity.this);
                } catch (Exception e) {

                }
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Field field = getFieldAt(getCurrentIndex());
                    // Action 4 copies the tone to storage, and ToneTask then opens the share
                    // chooser. The duration is measured here, on the UI thread, with a temporary
                    // MediaPlayer.
                    toneManager.startTask(MainActivity.this, field, TonePlayer.getResourceDuration(MainActivity.this, field), 4, "Loading");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Below Marshmallow there are no runtime permissions, so this returns true. From Marshmallow
     * on, both the storage permission and system-settings write access are required, because
     * installing a default tone writes system settings.
     */
    public boolean hasWritePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            return checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && Settings.System.canWrite(getApplicationContext());
        }

    }

    /**
     * The first step asks for storage permission with request code 1; if that is already granted,
     * only settings access is missing, so it goes straight to the dialog. Below Marshmallow it
     * does nothing. Nothing re-runs the blocked task afterwards, so the user must tap again.
     */
    public void requestWritePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                showPermissionDialog();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 200 is the request code used by showPermissionDialog when it opens the system
        // settings page.
        switch (requestCode) {
            case 200:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean canWrite = Settings.System.canWrite(getApplicationContext());
                    if (canWrite) {
                        Toast.makeText(this, "Now you can set able to set / share the tone", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "You need to grand permissions for avail this permission", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    public void showPermissionDialog() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Shows nothing when settings access is already granted.
            if (!Settings.System.canWrite(getApplicationContext())) {
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(this);
                }

                builder.setTitle("Grand Permission")
                        .setMessage("Please enable check box in setting page for set this tone")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the system page for this package's write-settings toggle;
                                // the result returns to onActivityResult with code 200.
                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent, 200);
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as from a cancelled request, is treated as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showPermissionDialog();
        } else {
            Toast.makeText(this, "You need to grand permissions for avail this feature", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // On the player screen, back returns to the list and stops progress updates. Only on the
        // list does it reach the ad handler and the normal back behaviour.
        if (playerLayout.getVisibility() == View.VISIBLE) {
            playerLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
            handler.removeCallbacks(progressRunnable);
        } else {
            ad.onBackPressed();
            super.onBackPressed();
        }
    }

    /**
     * The valid range is 0 to length - 1; with 16 tones that is 0 to 15. An out-of-range index
     * throws a plain Exception, which callers use as the end-of-list signal.
     */
    private Field getFieldAt(int currentIndex) throws Exception {

        if (currentIndex < 0 || player.getFields().length - 1 < currentIndex) {
            throw new Exception();
        }

        return player.getFields()[currentIndex];
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing only a playing tone keeps paused meaning "paused by the lifecycle" rather than
        // "paused by the user".
        if (player.isPlaying()) {
            player.pauseAt(player.getPosition());
            paused = true;
        }
    }

    /**
     * Update timer on seekbar
     */
    public void startProgressUpdates() {
        // Each call posts one more pending run. removeCallbacks(progressRunnable) clears every
        // pending run, which is why the seek handler calls it before restarting.
        handler.postDelayed(progressRunnable, 100);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers on every resume because TonePlayer may have replaced or released its
        // MediaPlayer, and a new MediaPlayer carries no listener.
        player.setOnCompletionListener(this);
        if (paused) {
            paused = false;
            player.togglePlayPause();
        }
    }

    /**
     * Stores the index as the bottom bar's tag and sets the play/pause icon from the player's real
     * state, so the icon is correct even if play failed.
     */
    private void showTrack(Field field, int i) {
        bottomView.setTag(i);
        songsTitle.setText(TonePlayer.capitalize(TonePlayer.getFieldName(field)));

        int res;
        if (player.isPlaying()) {
            res = android.R.drawable.ic_media_pause;
        } else {
            res = android.R.drawable.ic_media_play;
        }
        playButton.setImageResource(res);
        playPauseButton.setImageResource(res);

        songTitle.setText(TonePlayer.capitalize(TonePlayer.getFieldName(field)));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Updates stop before the release, since the runnable reads the player.
        handler.removeCallbacks(progressRunnable);
        player.release();
    }

    /**
     * Resets the seek bar to 0 with a maximum of 100, the scale that ToneManager.percentage
     * produces.
     */
    private void playTrack(Field field, int i) {
        player.play(field, this);
        showTrack(field, i);
        seekBar.setProgress(0);
        seekBar.setMax(100);
        startProgressUpdates();
    }

    private int getCurrentIndex() {
        // The tag is set only by showTrack; before that it is null, and unboxing it throws a
        // NullPointerException.
        return (Integer) bottomView.getTag();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        try {
            int index = getCurrentIndex();
            Field nextField = getFieldAt(index + 1);
            playTrack(nextField, (index + 1));
        } catch (Exception e) {
            playTrack(player.getFields()[0], 0);
        }
    }

    @Override
    public void onClick(final View view) {
        // Defers the popup until after the current click has been dispatched; the clicked view's
        // tag must hold the row's Field.
        view.post(new Runnable() {
            @Override
            public void run() {
                Field field = (Field) view.getTag();
                ToneManager.showMenu(view, field, new ToneManager(), MainActivity.this);

            }
        });
    }
}
