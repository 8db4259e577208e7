/*
 * Tests BillingActivity's premium screen, the upsell offers from the photo editor and the masks
 * chooser, and the silent billing check started by RootActivity. BillingActivity holds purchase
 * flags, opening counters, its helper and its progress dialog in static fields, so setUp rewrites
 * them directly or by reflection before each test. Billing work runs on an AsyncTask whose answers
 * reach the main looper. The helpers therefore poll in real time while moving Robolectric's clock
 * until a condition holds, and fail after ten seconds.
 */
package com.obvafen.AnimalFace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The premium screen, the billing stand-in behind it, the upsell and the start-up check. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /**
     * The application context is used to build intents and to read the expected strings.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        // The Upgrade button pulses for ever; frames then run only as the test moves the clock.
        ShadowChoreographer.setPaused(true);
        // BillingActivity's state is static and outlives each test in this sandbox.
        BillingActivity.sIsPremiumMasks = false;
        BillingActivity.sIsPremiumFrames = false;
        BillingActivity.sPremiumMasksCounter = 0;
        BillingActivity.sPremiumFramesCounter = 0;
        // These fields are reached by reflection, and nulling them makes each test start without a
        // helper or dialog left by an earlier one.
        setStatic("mHelper", null);
        setStatic("sProgressDialog", null);
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field field = BillingActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** True once the inventory task has finished; the helper's answers are then queued on the main looper. */
    private static boolean inventoryTaskDone() {
        try {
            // mInitTabTask is a static field, so this returns false both before any activity has
            // set it and while the task is still running.
            Field field = BillingActivity.class.getDeclaredField("mInitTabTask");
            field.setAccessible(true);
            AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) field.get(null);
            return task != null && task.getStatus() == AsyncTask.Status.FINISHED;
        } catch (ReflectiveOperationException e) {
            // A reflection failure becomes a test failure instead of a checked exception in every
            // caller.
            throw new AssertionError(e);
        }
    }

    /**
     * Waits for the billing check an activity started and lets its inventory answer arrive; the
     * clock moves a few frames so that layout passes (and their sync barriers) go by.
     */
    private static void settleBilling() throws InterruptedException {
        waitFor(BillingTest::inventoryTaskDone);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper (clock moving) until the condition holds; background tasks post to it. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round moves the looper clock by 20 ms and sleeps 5 ms of real time so the AsyncTask
        // thread can progress. Once ten real seconds pass the loop stops, and the final assert
        // fails if the condition never held.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when there is no alert or it has been dismissed, which is how pressOk tells
        // that the dialog has closed.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private BillingActivity openPremium(String buyCode) throws InterruptedException {
        // The buy code picks the pack: in these tests a "masks ..." code shows the masks captions
        // and a "frames ..." code shows the frames ones.
        Intent intent = new Intent(app, BillingActivity.class).putExtra(BillingActivity.BUY_CODE_EXTRA, buyCode);
        BillingActivity activity = Robolectric.buildActivity(BillingActivity.class, intent).setup().get();
        settleBilling();
        return activity;
    }

    private static int itemsOnPage(BillingActivity activity, int page) throws InterruptedException {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // The page is switched without smooth scrolling. The tag follows FragmentPagerAdapter's
        // "android:switcher:<pager id>:<position>" naming for its fragments.
        pager.setCurrentItem(page, false);
        String tag = "android:switcher:" + R.id.pager + ":" + page;
        // Waits for all three: the page fragment, its view and the grid's adapter, since the
        // adapter can be set after the view exists.
        waitFor(() -> {
            android.support.v4.app.Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null
                    && ((GridView) f.getView().findViewById(R.id.animalpack_grid)).getAdapter() != null;
        });
        View grid = activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
        return ((GridView) grid.findViewById(R.id.animalpack_grid)).getAdapter().getCount();
    }

    private static void pressOk() throws InterruptedException {
        // The neutral button is the dialog's only OK here; the wait ensures the next step does not
        // see this dialog as still showing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor(() -> dialogMessage() == null);
    }

    private static void installPlayStore() {
        PackageInfo store = new PackageInfo();
        // A package named com.android.vending is what makes the app see the Play Store installed,
        // and several tests depend on whether it is present.
        store.packageName = "com.android.vending";
        store.applicationInfo = new android.content.pm.ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
    }

    @Test
    public void premiumScreenShowsTheMasksPackAndUpgradeEndsInFailure() throws Exception {
        BillingActivity activity = openPremium("masks from gallery");
        assertEquals(app.getString(R.string.animals_premium_pack_caption),
                ((TextView) activity.findViewById(R.id.billing_capture_txt)).getText().toString());
        assertEquals(app.getString(R.string.animals_premium_pack_promo),
                ((TextView) activity.findViewById(R.id.billing_txt)).getText().toString());
        // The masks pack has 10 pages, and the first one holds 6 items.
        assertEquals(10, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.indicator).getVisibility());
        assertEquals(6, itemsOnPage(activity, 0));

        // With no real purchase available the flow ends in a "Failure." dialog, and the masks flag
        // stays false after OK.
        activity.findViewById(R.id.upgrade_btn).performClick();
        waitFor(() -> "Failure.".equals(dialogMessage()));
        pressOk();
        assertFalse(BillingActivity.isPremiumMasks());

        // Back finishes the screen and reports RESULT_OK, which the frames test below relies on.
        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    private ActivityController<EditPhotoActivity> openEditor() throws Exception {
        // Writes a 300x300 JPEG to external storage, then opens the editor on its file uri under
        // the "photo" extra and waits until the tools fragment is showing.
        File photo = new File(Environment.getExternalStorageDirectory(), "animals.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(app, EditPhotoActivity.class).putExtra("photo", Uri.fromFile(photo));
        ActivityController<EditPhotoActivity> editor = Robolectric.buildActivity(EditPhotoActivity.class, intent).setup();
        waitFor(() -> shown(editor.get(), "tools_fragment"));
        return editor;
    }

    private static boolean shown(EditPhotoActivity editor, String tag) {
        android.support.v4.app.Fragment fragment = editor.getSupportFragmentManager().findFragmentByTag(tag);
        // isVisible is false for fragments that are missing, hidden or not yet attached to a
        // window.
        return fragment != null && fragment.isVisible();
    }

    @Test
    public void everyThirdMasksOpeningOffersThePremiumPack() throws Exception {
        installPlayStore();
        EditPhotoActivity editor = openEditor().get();
        // Each press of the masks button opens the chooser; only the third press also starts the
        // premium offer.
        for (int opening = 1; opening <= 3; opening++) {
            editor.findViewById(R.id.animal_faces).performClick();
            // Started last, popped first: the offer comes over the masks chooser.
            Intent offer = opening < 3 ? null : shadowOf(editor).getNextStartedActivity();
            assertEquals(AnimalFaceActivity.class.getName(),
                    shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
            // Nothing else was started, so the offer, if any, was the only extra activity.
            assertNull(shadowOf(editor).getNextStartedActivity());
            if (offer != null) {
                assertEquals(BillingActivity.class.getName(), offer.getComponent().getClassName());
                assertTrue(offer.getStringExtra(BillingActivity.BUY_CODE_EXTRA).contains("masks"));
            }
        }
    }

    @Test
    public void withoutThePlayStoreTheThirdOpeningOffersNothing() throws Exception {
        // The Play Store is not installed here, so even the third opening starts only the chooser.
        EditPhotoActivity editor = openEditor().get();
        for (int opening = 1; opening <= 3; opening++) {
            editor.findViewById(R.id.animal_faces).performClick();
            assertEquals(AnimalFaceActivity.class.getName(),
                    shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
            assertNull(shadowOf(editor).getNextStartedActivity());
        }
    }

    @Test
    public void thirdFramesOpeningOffersFramesAndBackReopensFrames() throws Exception {
        installPlayStore();
        ActivityController<EditPhotoActivity> controller = openEditor();
        EditPhotoActivity editor = controller.get();
        // The first two frame openings show the frames fragment and start nothing; Cancel goes
        // back to the tools bar.
        for (int opening = 1; opening < 3; opening++) {
            editor.findViewById(R.id.frames).performClick();
            waitFor(() -> shown(editor, "frame_fragment"));
            assertNull(shadowOf(editor).getNextStartedActivity());
            editor.findViewById(R.id.cancel).performClick();
            waitFor(() -> shown(editor, "tools_fragment"));
        }
        editor.findViewById(R.id.frames).performClick();
        // The third opening starts the premium screen for a result under
        // PREMIUM_FRAMES_REQUEST_CODE, with a frames buy code.
        ShadowActivity.IntentForResult offer = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(BillingActivity.PREMIUM_FRAMES_REQUEST_CODE, offer.requestCode);
        assertTrue(offer.intent.getStringExtra(BillingActivity.BUY_CODE_EXTRA).contains("frames"));

        // Back on the premium screen answers RESULT_OK (first test); code 150 then brings the frames
        // back, here over the tools bar that Cancel left.
        waitFor(() -> shown(editor, "frame_fragment"));
        editor.findViewById(R.id.cancel).performClick();
        waitFor(() -> shown(editor, "tools_fragment"));
        // The result is delivered between pause and resume, as the system does when the offer
        // screen returns. After resume the frames fragment shows again.
        controller.pause();
        shadowOf(editor).receiveResult(offer.intent, Activity.RESULT_OK, null);
        controller.resume();
        waitFor(() -> shown(editor, "frame_fragment"));
    }

    @Test
    public void ownedMasksAreNotBoughtAgain() throws Exception {
        BillingActivity activity = openPremium("masks from gallery");
        // The flag is set after the screen has opened, so the owned check happens when Upgrade is
        // pressed.
        BillingActivity.sIsPremiumMasks = true;
        activity.findViewById(R.id.upgrade_btn).performClick();
        assertEquals("You already bought masks!", dialogMessage());
        pressOk();
        // Pressing OK on the "already bought" dialog also closes the premium screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void framesPackHasThreePagesEndingWithFourFrames() throws Exception {
        BillingActivity activity = openPremium("frames from preview");
        assertEquals(app.getString(R.string.frames_premium_pack_caption),
                ((TextView) activity.findViewById(R.id.billing_capture_txt)).getText().toString());
        // The frames pack has 3 pages, and its last page (index 2) holds 4 frames.
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(4, itemsOnPage(activity, 2));

        BillingActivity.sIsPremiumFrames = true;
        activity.findViewById(R.id.upgrade_btn).performClick();
        assertEquals("You already bought frames!", dialogMessage());
    }

    @Test
    public void aRecreatedFramesPackKeepsEachPagesFrames() throws Exception {
        Intent intent = new Intent(app, BillingActivity.class).putExtra(BillingActivity.BUY_CODE_EXTRA, "frames from preview");
        ActivityController<BillingActivity> controller = Robolectric.buildActivity(BillingActivity.class, intent).setup();
        settleBilling();
        assertEquals(4, itemsOnPage(controller.get(), 2));
        // State is saved and the old activity is taken down before a new one is built from that
        // bundle. The last page must still hold 4 frames after the pager's fragments come back.
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved).pause().stop().destroy();
        BillingActivity restored = Robolectric.buildActivity(BillingActivity.class, intent).setup(saved).get();
        settleBilling();
        assertEquals(4, itemsOnPage(restored, 2));
    }

    @Test
    public void offlineUpgradeAndRestoreAskToConnect() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both mobile and Wi-Fi report disconnected, so the app finds no network.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        BillingActivity activity = openPremium("masks from gallery");
        for (int button : new int[] {R.id.upgrade_btn, R.id.restore_btn}) {
            activity.findViewById(button).performClick();
            assertEquals("You are offline. Connect and try again.", dialogMessage());
            // When offline, the offline message shows directly and no progress dialog is opened.
            assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            pressOk();
        }
        // Unlike the owned and restore cases, dismissing the offline dialog leaves the screen
        // open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void restoreQueriesAgainAndClosesWithOk() throws Exception {
        BillingActivity activity = openPremium("frames from preview");
        BillingActivity.sIsPremiumFrames = true;
        activity.findViewById(R.id.restore_btn).performClick();
        // Restore shows a progress dialog while it queries and replaces it with the result alert.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitFor(() -> "Purchase restored!".equals(dialogMessage()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // The stand-in's fresh inventory holds nothing, so the stale flag is cleared.
        assertFalse(BillingActivity.isPremiumFrames());
        // After OK the screen finishes with RESULT_OK.
        pressOk();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void startUpChecksSilentlyAndLeavesBothPacksUnowned() throws Exception {
        // Both flags start true, so the asserts show the start-up check cleared them, and the null
        // dialog shows it did so without any UI.
        BillingActivity.sIsPremiumMasks = true;
        BillingActivity.sIsPremiumFrames = true;
        Robolectric.buildActivity(RootActivity.class).setup();
        settleBilling();
        assertFalse(BillingActivity.isPremiumMasks());
        assertFalse(BillingActivity.isPremiumFrames());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void masksChooserShowsUpgradeOnlyWithThePlayStoreAndUnownedMasks() throws Exception {
        // Without the Play Store the chooser hides Upgrade. settleBilling then waits for the
        // billing task this chooser started before the next chooser is built.
        AnimalFaceActivity noStore = Robolectric.buildActivity(AnimalFaceActivity.class).setup().get();
        assertEquals(View.INVISIBLE, noStore.findViewById(R.id.upgrade_btn).getVisibility());
        settleBilling();

        installPlayStore();
        ActivityController<AnimalFaceActivity> controller = Robolectric.buildActivity(AnimalFaceActivity.class).setup();
        AnimalFaceActivity chooser = controller.get();
        View upgrade = chooser.findViewById(R.id.upgrade_btn);
        assertEquals(View.VISIBLE, upgrade.getVisibility());
        upgrade.performClick();
        // Upgrade starts the premium screen with a masks buy code.
        Intent offer = shadowOf(chooser).getNextStartedActivity();
        assertEquals(BillingActivity.class.getName(), offer.getComponent().getClassName());
        assertTrue(offer.getStringExtra(BillingActivity.BUY_CODE_EXTRA).contains("masks"));

        BillingActivity.sIsPremiumMasks = true;
        // Pause and resume make the chooser check ownership again, and owned masks hide the
        // button.
        controller.pause().resume();
        assertEquals(View.INVISIBLE, upgrade.getVisibility());
    }
}
