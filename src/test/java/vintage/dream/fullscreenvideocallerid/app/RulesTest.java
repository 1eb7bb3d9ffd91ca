/*
 * Robolectric tests of the helpers the caller features rest on. They cover SPUtils defaults for
 * unset keys and GridSpacing offsets for a two-column grid, with and without edges. AutoStart must
 * open a maker's settings screen only when the maker matches and the screen resolves.
 * ColorPhoneScreenService's two name lookups and its photo lookup are checked with no cursor, a
 * nameless row and a named row. The cursors come from CallScreenTest's helpers and the laid-out
 * grid from MainScreenTest.grid.
 */
package vintage.dream.fullscreenvideocallerid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import vintage.dream.fullscreenvideocallerid.app.Caller_Id.MainActivity;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.my_utils.AutoStart;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.my_utils.GridSpacing;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.my_utils.SPUtils;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.service.ColorPhoneScreenService;

/** The rules the caller jobs rest on: preference defaults, grid spacing, auto-start, contact lookups. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void unsetFlagReadsTrueAndUnsetFloatReadsOne() {
        // On a fresh store an unset boolean reads true, an unset float 1, an unset int 0 and an
        // unset string null.
        SPUtils sp = new SPUtils(app);
        assertTrue(sp.readBoolean(sp.IS_CALLER));
        assertEquals(1f, sp.readFloat("volume"), 0f);
        assertEquals(0, sp.readInt(sp.SELECTED_THEME));
        assertNull(sp.readString(sp.SELECTED_THEME_PATH));
    }

    @Test
    public void gridSpacingWithAndWithoutEdges() {
        RecyclerView rv = MainScreenTest.grid(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Each row is left, top, right, bottom for 2 columns and spacing 20. With edges, column 0
        // gets 20 on its outer left and 10, half the spacing, on its inner right, column 1 mirrors
        // it, and both get 20 top and bottom. Without edges only the inner half-gaps of 10 remain.
        int[][] expected = {{20, 20, 10, 20}, {10, 20, 20, 20}, {0, 0, 10, 0}, {10, 0, 0, 0}};
        for (int i = 0; i < 4; i++) {
            Rect rect = new Rect();
            // i < 2 turns on edges for the first two rows, and i % 2 picks the column's child, so
            // each column is checked in both modes.
            new GridSpacing(2, 20, i < 2).getItemOffsets(rect, rv.getChildAt(i % 2), rv, null);
            assertEquals(new Rect(expected[i][0], expected[i][1], expected[i][2], expected[i][3]), rect);
        }
    }

    @Test
    public void autoStartOpensKnownMakersScreenOnlyWhenItResolves() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Neither the default manufacturer nor a matching maker whose screen does not resolve
        // starts any activity.
        AutoStart.autoStartup(activity);
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        AutoStart.autoStartup(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent().setComponent(MainScreenTest.MIUI_AUTO_START), new ResolveInfo());
        AutoStart.autoStartup(activity);
        // Once the component resolves, the same call starts exactly that component.
        assertEquals(MainScreenTest.MIUI_AUTO_START, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void contactLookupsWithoutCursorWithoutMatchAndWithMatch() {
        // With no cursor set, the (number, context) lookup returns null while the (context,
        // number) lookup returns an empty string.
        assertNull(ColorPhoneScreenService.getContactName("111", app));
        assertEquals("", ColorPhoneScreenService.getContactName(app, "111"));
        shadowOf(app.getContentResolver()).setCursor(CallScreenTest.lookup("222"), CallScreenTest.contact(null));
        // A matching row with a null name gives UNKNOWN, and the photo lookup still returns a
        // bitmap of positive width.
        assertEquals("UNKNOWN", ColorPhoneScreenService.getContactName("222", app));
        assertTrue(ColorPhoneScreenService.getContactPhoto(app, "222").getWidth() > 0);
        shadowOf(app.getContentResolver()).setCursor(CallScreenTest.lookup("333"), CallScreenTest.contact("Grace"));
        // With a named row, both overloads return the stored name.
        assertEquals("Grace", ColorPhoneScreenService.getContactName("333", app));
        assertEquals("Grace", ColorPhoneScreenService.getContactName(app, "333"));
    }
}
