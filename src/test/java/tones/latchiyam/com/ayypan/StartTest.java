/*
 * Builds MainActivity once and checks how it starts. The action bar has a blank title and shows
 * the up arrow. The list is backed by the RawTones fields in the order getFields returns them. A
 * row button carries its Field and opens the three-item set menu.
 */
package tones.latchiyam.com.ayypan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.latchiyam.ayyapan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.tone_name)).getText().toString();
    }

    @Test
    public void startsOnTheToneListAndARowButtonOpensTheSetMenu() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        ActionBar bar = activity.getSupportActionBar();
        assertEquals("", bar.getTitle());
        assertNotEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        ListView list = activity.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        Field[] fields = ToneResources.RawTones.class.getFields();
        // There are 16 tones, so the last position is 15.
        assertEquals(16, adapter.getCount());
        for (int i = 0; i < fields.length; i++) {
            assertEquals(fields[i], adapter.getItem(i));
        }
        // A null recycled view makes getView inflate a fresh row, so a position that may be off
        // screen can be checked too.
        assertEquals("Villaali_veerane", title(adapter.getView(15, null, list)));

        View row = list.getChildAt(0);
        assertEquals("Aanantham", title(row));
        View button = row.findViewById(R.id.tone_set);
        assertEquals(fields[0], button.getTag());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        // This menu order fixes the positions other tests tap: 0 ringtone, 1 notification, 2
        // alarm.
        assertEquals(R.id.ring, ((MenuItemImpl) menu.getItemAtPosition(0)).getItemId());
        assertEquals(R.id.noti, ((MenuItemImpl) menu.getItemAtPosition(1)).getItemId());
        assertEquals(R.id.alarm, ((MenuItemImpl) menu.getItemAtPosition(2)).getItemId());
        // Torn down by hand, since this class has no After method.
        controller.pause().stop().destroy();
    }
}
