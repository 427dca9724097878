/*
 * Feeds a list with one row per tone Field, reusing a recycled row when one is passed in and
 * inflating tone_item otherwise. Every row's set button shares the one listener, so the Field in
 * the button's tag is what tells the listener which tone was tapped.
 */
package tones.latchiyam.com.ayypan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.latchiyam.ayyapan.R;

import java.lang.reflect.Field;

import tones.latchiyam.player.TonePlayer;

/**
 * One row a tone: its capitalised name, and a button tagged with its Field whose click goes to the
 * listener.
 */
public class ToneListAdapter extends BaseAdapter {

    private Context context;
    private Field[] fields;
    private View.OnClickListener listener;

    public ToneListAdapter(Context context, Field[] fields, View.OnClickListener listener) {
        this.context = context;
        this.fields = fields;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return fields.length;
    }

    @Override
    public Object getItem(int i) {
        return fields[i];
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, matching getItem, which returns fields[i] for the same i.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.tone_item, parent, false);
        }
        ((TextView) view.findViewById(R.id.tone_name)).setText(TonePlayer.capitalize(TonePlayer.getFieldName(fields[i])));
        ImageButton set = (ImageButton) view.findViewById(R.id.tone_set);
        // The tag is set again on every call, since a recycled row's button still carries the
        // Field of the tone it showed before.
        set.setTag(fields[i]);
        set.setOnClickListener(listener);
        // A focusable button would take the row's clicks from the list.
        set.setFocusable(false);
        return view;
    }
}
