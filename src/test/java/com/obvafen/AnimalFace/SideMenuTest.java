/*
 * Tests the start screen's side drawer and the About screen. RootActivity is built fresh, after
 * Phone.setUp, before each test. click presses a view and returns the next intent the activity
 * started, or null. Robolectric draws no frames, so the drawer's slide is stepped by hand. Taps on
 * About are dispatched through its window so hit-testing picks the target view.
 */
package com.obvafen.AnimalFace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The side menu on the start screen, and About. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

    private RootActivity activity;

    @Before
    public void start() {
        Phone.setUp();
        activity = Robolectric.buildActivity(RootActivity.class).setup().get();
    }

    private Intent click(int id) {
        // getNextStartedActivity removes the intent it returns, so each call yields only what this
        // click started.
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void menuButtonOpensAndClosesTheDrawer() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        View menu = activity.findViewById(R.id.left_drawer);
        activity.findViewById(R.id.magazin_btn).performClick();
        // The slide is stepped to its end before the drawer state is checked, and the same button
        // then closes it.
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(menu));
        activity.findViewById(R.id.magazin_btn).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(menu));
    }

    /** The host draws no frames, so the drawer's slide is stepped here as drawing would. */
    private static void settle(DrawerLayout drawer) {
        // 120 steps of 16 ms each, about 1.9 s of looper time, with computeScroll called on each
        // step as drawing would.
        for (int frame = 0; frame < 120; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    @Test
    public void moreAppsScrollsTheMenuToTheBanner() {
        ScrollView menu = activity.findViewById(R.id.left_drawer);
        int banner = activity.findViewById(R.id.splitpic_banner).getBottom();
        // The scrollable range is the content height minus the visible height, and the scroll
        // can't go past it.
        int range = menu.getChildAt(0).getHeight() - menu.getHeight();
        activity.findViewById(R.id.more_apps_item).performClick();
        assertTrue(banner > 0 && range > 0);
        // The menu scrolls to the banner's bottom edge, clamped to the range; for example, a
        // banner at 900 with a range of 600 gives 600.
        assertEquals(Math.min(banner, range), menu.getScrollY());
    }

    @Test
    public void linksOpenInABrowser() {
        Intent twitter = click(R.id.twitter_btn);
        assertEquals(Intent.ACTION_VIEW, twitter.getAction());
        assertEquals("https://twitter.com/sampleapps", twitter.getDataString());
        assertEquals("market://details?id=com.obvafen.AnimalFace", click(R.id.love_item).getDataString());
    }

    @Test
    public void linkWithoutABrowserShowsAToast() {
        // With checkActivities(true), starting an activity that nothing resolves fails, so the
        // button takes its no-browser path and shows the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.facebook_btn).performClick();
        assertEquals("You have no browser to show Facebook", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareAndSupportOpenChoosers() {
        Intent share = click(R.id.share_item);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        // Share sends plain text through a chooser, and support wraps a mail intent whose subject
        // is checked.
        assertEquals("text/plain", send.getType());
        Intent support = click(R.id.support_item);
        Intent mail = support.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Animal Face Support", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aboutOpensAndItsImageOpensTheStudioLink() {
        Intent about = click(R.id.about_item);
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        View image = screen.findViewById(R.id.about_link);
        int[] at = new int[2];
        image.getLocationInWindow(at);
        // A tap at (1, 1), outside the image, must start nothing.
        tap(screen, 1, 1);
        assertNull(shadowOf(screen).getNextStartedActivity());
        // A tap at the image's centre, in window coordinates, starts exactly one view intent.
        tap(screen, at[0] + image.getWidth() / 2f, at[1] + image.getHeight() / 2f);
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://studio.example/", link.getDataString());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** A press and a release at one point, dispatched through the window. */
    private static void tap(AboutActivity screen, float x, float y) {
        View window = screen.getWindow().getDecorView();
        // Down and up share a down time of 0, and the up event is stamped 50 ms later.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
