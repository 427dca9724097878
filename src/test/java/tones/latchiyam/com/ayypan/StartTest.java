package tones.latchiyam.com.ayypan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.latchiyam.ayyapan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsOnTheToneListAndRowButtonOpensSetMenu() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(activity.getActionBar() != null);
        assertEquals("", activity.getActionBar().getTitle());
        ListView list = activity.findViewById(R.id.list);
        Field[] fields = ToneResources.RawTones.class.getFields();
        assertEquals(16, list.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View row = list.getChildAt(0);
        assertEquals("Aanantham", ((TextView) row.findViewById(R.id.tone_name)).getText().toString());
        android.view.View button = row.findViewById(R.id.tone_set);
        assertEquals(fields[0], button.getTag());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(3, menu.getMenu().size());
        controller.pause().stop().destroy();
    }
}
