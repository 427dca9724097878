/*
 * Runs one tone action off the UI thread, with a progress dialog shown from construction until
 * onPostExecute. Codes 1 to 3 install the tone as ringtone, notification or alarm sound. Code 4
 * copies the tone under its plain name and, back on the UI thread, opens the share chooser for
 * that file.
 */
package tones.latchiyam.player;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.lang.reflect.Field;

public class ToneTask extends AsyncTask<Void, Void, String> {

    private Context context;
    //Tone resource to work on
    private Field toneField;

    //Duration of the tone in milliseconds
    private int duration;

    //Action on tone (ring/noti/alarm/share)
    private int action;

    private ProgressDialog progressDialog;

    //Helper used to set and share the tone
    ToneManager manager;

    @Override
    protected String doInBackground(Void... params) {
        return performAction(params);
    }

    @Override
    protected void onPostExecute(String result) {
        showResult(result);
    }

    /**
     * The dialog is shown here, so the task must be constructed on the UI thread; its message is "
     * is set as " followed by action_string.
     */
    public ToneTask(Context context, final Field toneField, final int duration, int action, String action_string) {
        this.context = context;
        this.toneField = toneField;
        this.duration = duration;
        this.action = action;
        this.progressDialog = ToneManager.createProgressDialog(context, " is set as " + action_string);
        manager = new ToneManager();
    }

    protected String performAction(Void[] params) {
        switch (action) {
            case 1:
                manager.setAsRingtone(toneField, context, duration);
                break;
            case 2:
                manager.setAsNotification(toneField, context, duration);
                break;
            case 3:
                manager.setAsAlarm(toneField, context, duration);
                break;
            case 4:
                String fieldName = TonePlayer.getFieldName(toneField);
                manager.copyRawToFile(toneField, fieldName, context);
                break;
        }
        // The same string is returned for every action, and showResult does nothing with it beyond
        // passing it to the superclass.
        return "sucess";
    }


    protected void showResult(String result) {
        super.onPostExecute(result);
        progressDialog.dismiss();
        if (action == 4)
            manager.shareTone(toneField, context);
    }
}
