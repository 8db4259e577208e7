/*
 * Sells two premium packs through a shared in-app billing helper and shows a paged preview of the
 * chosen pack's items. Billing state lives in static fields (helper, wait dialog, current
 * activity, ownership flags), so other screens can start billing, restore purchases and read the
 * flags without an instance. initIab runs AsyncInitIab, which builds the helper and starts setup;
 * a successful setup queries the inventory, and mGotInventoryListener sets the flags from owned
 * SKUs. The upgrade button goes through doExtra to buy, whose result returns via onActivityResult
 * to the helper and then to mPurchaseFinishedListener, which sets a flag and reports through
 * hideProgressDialog.
 */
package com.obvafen.AnimalFace;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.androidquery.AQuery;
import com.obvafen.AnimalFace.fragments.PremiumAnimalGalleryFragment;
import com.obvafen.AnimalFace.fragments.PremiumFramesGalleryFragment;
import com.obvafen.AnimalFace.tools.Toasts;
import com.obvafen.AnimalFace.utils.BillingConfig;
import com.obvafen.AnimalFace.utils.IabHelper;
import com.obvafen.AnimalFace.utils.IabResult;
import com.obvafen.AnimalFace.utils.Inventory;
import com.obvafen.AnimalFace.utils.Purchase;
import com.obvafen.AnimalFace.utils.TextUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

public class BillingActivity extends BaseFragmentActivity implements
        android.view.View.OnClickListener {

    /**
     * Ownership flags, read through isPremiumMasks and isPremiumFrames. A purchase only sets them
     * true, but an inventory query overwrites both, so it can also set them back to false.
     */
    public static boolean sIsPremiumMasks = false;
    public static boolean sIsPremiumFrames = false;

    /**
     * Call counters for increaseMasksCounter and increaseFramesCounter; each is reset to 0 only
     * when this screen is actually launched.
     */
    public static int sPremiumMasksCounter = 0;
    public static int sPremiumFramesCounter = 0;

    /**
     * Passed to startActivityForResult by increaseFramesCounter so the caller can recognise the
     * result; RESULT_OK is set on back or after a dialog with goBack.
     */
    public static final int PREMIUM_FRAMES_REQUEST_CODE = 150;

    // Request code of the purchase flow
    private static final int BILLING_REQUEST_CODE = 10001;

    /**
     * The value is matched by substring only: "masks" or "frames" picks the pack, and "gallery" or
     * "preview" is checked in returnToSender. onCreate calls contains on it, so the launching
     * intent needs to carry this extra.
     */
    public static final String BUY_CODE_EXTRA = "buy_code";

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private CirclePageIndicator mPagerIndicator;

    private String mExtra;

    // Need to customize corresponding products on Play Market Platform
    private static final String SKU_PREMIUM_FRAMES = "premium_frames";
    /**
     * Both SKUs are looked up in the inventory and compared by equals with the SKU of a finished
     * purchase, so they must match the products configured in the store.
     */
    private static final String SKU_PREMIUM_MASKS = "premium_masks_pack";

    /**
     * True from onCreate or onResume until onPause or onStop.
     */
    private static boolean isOpened = false;

    /**
     * Shared wait dialog, opened by buy or restorePurcases and closed by hideProgressDialog.
     * Whether it is still showing decides if a result message appears at all.
     */
    private static ProgressDialog sProgressDialog;
    /**
     * Activity used to build dialogs, set results and finish. buy, initIab, onCreate, onResume and
     * the upgrade click each reassign it to the latest activity.
     */
    private static Activity instance;

    /**
     * Last init task started, kept so cancelTransaction can cancel it.
     */
    private static AsyncInitIab mInitTabTask;

    static final String TAG = "BillingActivity";
    /**
     * Single helper shared by every instance. Null means setup failed, has not started, or a
     * restore disposed it, and every callback checks for this.
     */
    private static IabHelper mHelper;

    // Listener that's called when we finish querying the items and subscriptions we own
    private static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs after queryInventoryAsync and replaces both flags with whether the inventory holds
        // a purchase of each SKU. The "restored" message, which also finishes the activity,
        // appears only if the wait dialog is still showing. That is the case after
        // restorePurcases, which opens the dialog before re-initialising.
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) {
                hideProgressDialog("Internal error. Please, try again.");
                return;
            }

            // Is it a failure?
            if (result.isFailure()) {
                hideProgressDialog("Failure");
                return;
            }

            Purchase premiumMasks = inventory
                    .getPurchase(SKU_PREMIUM_MASKS);
            // For example, an inventory without a masks purchase gives null here and sets the flag
            // to false, even if it was true before.
            sIsPremiumMasks = (premiumMasks != null);

            Purchase premiumFrames = inventory
                    .getPurchase(SKU_PREMIUM_FRAMES);
            sIsPremiumFrames = (premiumFrames != null);

            if (sProgressDialog != null && sProgressDialog.isShowing()) {
                hideProgressDialog("Purchase restored!", true);
            }
        }
    };

    // Starts the purchase flow for the given item
    private void buy(String itemId) {

        instance = this;

        // Billing helper isn't ready
        if (mHelper == null) {
            // Reached after a failed setup or while a restore has disposed the helper; the user
            // only gets a toast, and no dialog is opened.
            Toasts.show(this, Toasts.State.BILLING_CONNECTION);
            return;
        }

        // Indeterminate and cancelable; it is stored statically so the purchase listener can close
        // it before showing the outcome.
        sProgressDialog = ProgressDialog.show(instance, null, "Please wait",
                true, true);

        // The payload from BillingConfig travels with the purchase and is checked by equalsPayLoad
        // when it comes back. The flow returns through onActivityResult with BILLING_REQUEST_CODE.
        mHelper.launchPurchaseFlow(instance, itemId, BILLING_REQUEST_CODE,
                mPurchaseFinishedListener, BillingConfig.generatePayLoadKey()
                        .toString());

    }

    // Callback for when a purchase is finished
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        // Rejects disposal, failure and a payload mismatch, each with its own message and without
        // finishing. On success it sets the flag for the returned SKU and reports with goBack
        // true, so the OK button sets RESULT_OK and finishes.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) {
                hideProgressDialog("Internal error. Please, try again.");
                return;
            }

            if (result.isFailure()) {
                hideProgressDialog("Failure.");
                return;
            }
            /**
             * Verify that the purchase developer payload matches the original signature
             */
            if (!BillingConfig.equalsPayLoad(purchase.getDeveloperPayload())) {
                hideProgressDialog("Purchase error.");
                return;
            }

            if (purchase.getSku().equals(SKU_PREMIUM_MASKS)) {
                sIsPremiumMasks = true;
            }
            if (purchase.getSku().equals(SKU_PREMIUM_FRAMES)) {
                sIsPremiumFrames = true;
            }

            hideProgressDialog("Purchase successful!", true);

        }
    };

    // Initializes the billing helper off the main thread
    private static class AsyncInitIab extends
            AsyncTask<Object, Void, ProgressDialog> {

        /**
         * Builds the helper from the activity in params[0]. startSetup reports asynchronously, so
         * its callback may run after this method has returned. The return value is the optional
         * second parameter, which initIab fills with sProgressDialog.
         */
        @Override
        protected ProgressDialog doInBackground(Object... params) {

            String base64EncodedPublicKey = BillingConfig.getBase64Encoded();

            // Init iab helper and perform setup
            mHelper = new IabHelper((Activity) params[0], base64EncodedPublicKey);
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {

                    // On failure it closes the wait dialog, disposes the helper and clears it, so
                    // buy shows the connection toast and the next initIab call tries again.
                    if (!result.isSuccess()) {

                        hideProgressDialog();

                        mHelper.dispose();
                        mHelper = null;
                    } else {

                        // Guards against the helper being disposed and cleared between setup and
                        // this callback, for example by restorePurcases.
                        if (mHelper != null)
                            mHelper.queryInventoryAsync(mGotInventoryListener);

                    }
                }
            });

            // Look for optional progress dialog to be closed finally
            return params.length > 1 ? (ProgressDialog) params[1] : null;

        }

    }

    // Dismisses the progress dialog; returns whether it was showing
    private static boolean hideProgressDialog() {

        boolean result;

        // The assignment inside the condition records whether the dialog was showing before
        // dismissal. An exception from dismiss is only printed, and the method still returns true.
        if (result = (sProgressDialog != null && sProgressDialog.isShowing())) {

            try {
                sProgressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;

    }

    /**
     * A message appears only if a dialog was just dismissed and an activity is known. The try
     * returns as soon as the builder exists, and the finally block still runs to configure and
     * show it. If the constructor throws, builder stays null and nothing is shown.
     */
    private static void hideProgressDialog(String message, boolean goBack) {

        if (hideProgressDialog() && instance != null) {

            AlertDialog.Builder builder = null;

            try {
                builder = new AlertDialog.Builder(instance);

                if (builder != null) {
                    return;// so that finally clause being executed
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                if (builder != null) {

                    builder.setNeutralButton("Ok",
                            new DialogInterface.OnClickListener() {

                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {

                                    dialog.dismiss();

                                    // Uses whatever activity instance points to when OK is
                                    // pressed, not when the dialog was built.
                                    if (goBack) {
                                        instance.setResult(RESULT_OK);
                                        instance.finish();
                                    }

                                }

                            }).setMessage(message);
                    // Skipped when the activity is already finishing, where showing a dialog would
                    // be pointless.
                    if (!instance.isFinishing())
                        builder.show();

                }

            }

        }

    }

    /**
     * Reports the message without finishing the activity.
     */
    private static void hideProgressDialog(String message) {
        hideProgressDialog(message, false);
    }

    /**
     * Starts initialisation only when no helper exists, so repeated calls from onCreate reuse a
     * working helper. The task receives the activity and the current wait dialog.
     */
    public static void initIab(Activity activity) {

        instance = activity;

        if (mHelper == null) {

            mInitTabTask = new AsyncInitIab();
            executeTask(mInitTabTask, activity, sProgressDialog);

        }

    }

    /**
     * The wait dialog is opened first, so that mGotInventoryListener later finds it showing and
     * reports "Purchase restored!". Disposing and clearing the helper makes initIab build a new
     * one and query the inventory again.
     */
    public static void restorePurcases(Activity activity) {

        // Show wait dialog
        sProgressDialog = ProgressDialog.show(activity, null, "Please wait",
                true, true);

        // Dispose iabHelper instance
        if (mHelper != null)
            mHelper.dispose();

        // Force a new helper instance
        mHelper = null;

        // Init task for restored products
        initIab(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set before initIab so billing callbacks attach dialogs to this screen.
        instance = this;

        isOpened = true;

        initIab(this);

        setContentView(R.layout.billing_activity);

        mPager = (ViewPager) findViewById(R.id.pager);

        initAquery(this);

        // Applies the same font and this click listener to all five views. Only three of them are
        // handled in onClick.
        for (int id : new int[] { R.id.back_btn, R.id.restore_btn,
                R.id.upgrade_btn, R.id.billing_capture_txt, R.id.billing_txt }) {

            aq().id(id).typeface(
                            TextUtils.getTypeface(this,
                                    "fonts/ThirstyRoughBlackTwo.otf")).clicked(this);

        }
        
        // The extra tells which premium pack to offer
		mExtra = getIntent().getStringExtra(BUY_CODE_EXTRA);

		// For example, "masks from gallery" selects the animals adapter with 10 pages; any extra
		// without "masks", such as "frames from preview", selects frames with 3 pages.
		if (mExtra.contains("masks")) {
			
			aq().id(R.id.billing_capture_txt).text(
					getString(R.string.animals_premium_pack_caption));
			aq().id(R.id.billing_txt).text(
					getString(R.string.animals_premium_pack_promo));

			mPagerAdapter = new AnimalsPagerAdapter(getSupportFragmentManager());
		} else {
			
			aq().id(R.id.billing_capture_txt).text(
					getString(R.string.frames_premium_pack_caption));
			aq().id(R.id.billing_txt).text(
					getString(R.string.frames_premium_pack_promo));

			mPagerAdapter = new FramesPagerAdapter(getSupportFragmentManager());
		}

        mPager.setAdapter(mPagerAdapter);

        mPagerIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        // The indicator is linked after the adapter is set, and notifyDataSetChanged makes it draw
        // the current page count.
        mPagerIndicator.setViewPager(mPager);
        mPagerIndicator.notifyDataSetChanged();

        mPagerIndicator.setRadius(7);
        mPagerIndicator.setStrokeWidth(3);
        mPagerIndicator.setStrokeColor(Color.argb(255, 128, 128, 128));
        mPagerIndicator.setFillColor(Color.argb(255, 128, 128, 128));

        mPagerIndicator
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    public void onPageScrollStateChanged(int state) {

                    }

                    public void onPageScrolled(int position,
                                               float positionOffset, int positionOffsetPixels) {

                    }

                    public void onPageSelected(int position) {

                    }
                });

    }

    /**
     * Uses a pre-increment, so starting from 0 the first two calls do nothing and the third makes
     * 3 > 2. If the store package is not installed, the counter is not reset, so each later call
     * repeats the check.
     */
    public static void increaseMasksCounter(Activity sender) {

        // Offer the purchase after every third call
        if (++sPremiumMasksCounter > 2) {

            Intent intent = new Intent(sender, BillingActivity.class);
            intent.putExtra(BillingActivity.BUY_CODE_EXTRA,
                    "masks from gallery");

            // Check if Android Market app is available
            PackageManager packageManager = sender.getPackageManager();
            // Scans every installed application for the store package name; the first match stops
            // the loop.
            List<ApplicationInfo> infos = packageManager
                    .getInstalledApplications(PackageManager.GET_META_DATA);

            boolean marketAppExists = false;
            for (ApplicationInfo applicationInfo : infos) {
                if (applicationInfo.packageName != null
                        && applicationInfo.packageName
                        .equals("com.android.vending")) {
                    marketAppExists = true;
                    break;
                }
            }

            if (marketAppExists) {

                sender.startActivity(intent);

                // Reset counter
                sPremiumMasksCounter = 0;

            }

        }

    }

    /**
     * Same rule as increaseMasksCounter, but it launches for a result with
     * PREMIUM_FRAMES_REQUEST_CODE, so the calling activity receives the result this screen sets.
     */
    public static void increaseFramesCounter(Activity fragmentActivity) {

        // Offer the purchase after every third call
        if (++sPremiumFramesCounter > 2) {

            Intent intent = new Intent(fragmentActivity, BillingActivity.class);
            intent.putExtra(BillingActivity.BUY_CODE_EXTRA,
                    "frames from preview");

            // Check if Android Market app is available
            PackageManager packageManager = fragmentActivity
                    .getPackageManager();
            List<ApplicationInfo> infos = packageManager
                    .getInstalledApplications(PackageManager.GET_META_DATA);

            boolean marketAppExists = false;
            for (ApplicationInfo applicationInfo : infos) {
                if (applicationInfo.packageName != null
                        && applicationInfo.packageName
                        .equals("com.android.vending")) {
                    marketAppExists = true;
                    break;
                }
            }

            if (marketAppExists) {

                fragmentActivity.startActivityForResult(
                        intent, PREMIUM_FRAMES_REQUEST_CODE);

                // Reset counter
                sPremiumFramesCounter = 0;

            }

        }

    }

    /**
     * "masks" is tested first, so an extra containing both words offers masks, and an extra with
     * neither does nothing. An owned pack gets a dialog that finishes the screen. Otherwise buy is
     * called, and an IllegalStateException from the helper is caught and printed.
     */
    private void doExtra() {
		
        if (mExtra.contains("masks")) {
            if (sIsPremiumMasks) {
				new AlertDialog.Builder(this).setNeutralButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
								dialog.dismiss();
							}
						}).setMessage("You already bought masks!").show();
			} else {
				try {

					buy(SKU_PREMIUM_MASKS);

				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		} else if (mExtra.contains("frames")) {
			if (sIsPremiumFrames) {
				new AlertDialog.Builder(this).setNeutralButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
								dialog.dismiss();
							}
						}).setMessage("You already bought frames!").show();
			} else {
				try {

					buy(SKU_PREMIUM_FRAMES);

				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}
        
    }

    /**
     * Acts only if an init task was started: it closes the wait dialog, cancels the task if it is
     * not already cancelled, and tells the helper its async operation has ended.
     */
    private void cancelTransaction() {

        if (mInitTabTask != null) {

            hideProgressDialog();

            if (!mInitTabTask.isCancelled())
                mInitTabTask.cancel(true);

            mHelper.flagEndAsync();

        }

    }

    /**
     * Whatever the extra holds, it ends with RESULT_OK and finishes.
     */
    private void returnToSender() {
		
		if (mExtra.contains("gallery")) {
			/**
			 * Check if backbutton was pressed from premium objects gallery?
			 */
		}
		
		if (mExtra.contains("preview")) {
			/**
			 * Check if backbutton was pressed from preview premium frame?
			 */
		}
		
		setResult(RESULT_OK);
		finish();
		
	}

    @Override
    protected void onStop() {
        super.onStop();

        // Cleared here as well as in onPause.
        isOpened = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reclaims the shared activity reference, which another activity may have replaced while
        // this one was in the background.
        instance = this;

        isOpened = true;

        startUpgradeBtnAnimation();
    }

    /**
     * Restarting the animation when it ends makes the upgrade button pulse endlessly until onPause
     * clears it.
     */
    private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            startUpgradeBtnAnimation();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * Loads a fresh animation on each run. The null check covers a layout without the upgrade
     * button.
     */
    private void startUpgradeBtnAnimation() {
        Button upgradeBtn = (Button) findViewById(R.id.upgrade_btn);

        if (upgradeBtn != null) {
            Animation anim = AnimationUtils.loadAnimation(this,
                    R.anim.upgrade_button_animation);
            anim.setAnimationListener(mAnimationListener);

            upgradeBtn.startAnimation(anim);
        }

    }

    // Forwards the purchase flow result to the helper
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The helper's handleActivityResult consumes the purchase-flow result for
        // BILLING_REQUEST_CODE and calls mPurchaseFinishedListener; this depends on the helper
        // still existing.
        super.onActivityResult(requestCode, resultCode, data);

        // Pass on the activity result to the helper for handling
        if (mHelper != null
                && !mHelper.handleActivityResult(requestCode, resultCode, data))
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);

    }

    public static boolean isPremiumMasks() {
        return sIsPremiumMasks;
    }

    public static boolean isPremiumFrames() {
        return sIsPremiumFrames;
    }

    /**
     * Clears the looping animation; findViewById here relies on the layout set in onCreate.
     */
    @Override
    protected void onPause() {

        isOpened = false;

        // Stop the looping upgrade button animation
        findViewById(R.id.upgrade_btn).clearAnimation();

        super.onPause();
    }

    public static boolean isOpened() {
        return isOpened;
    }

    /**
     * Three pages whose fragments receive start offsets stepping by 6: 0, 6 and 12.
     */
    private class FramesPagerAdapter extends FragmentPagerAdapter {

		public FramesPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Fragment getItem(int position) {
			return new PremiumFramesGalleryFragment(position * 6);
		}

	}

    /**
     * Ten pages whose fragments receive start offsets from 0 to 54 in steps of 6.
     */
    private class AnimalsPagerAdapter extends FragmentPagerAdapter {

        public AnimalsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 10;
        }

        @Override
        public Fragment getItem(int position) {
            return new PremiumAnimalGalleryFragment(position * 6);
        }

    }

    /**
     * Checks the network types numbered 0 and 1 (mobile and Wi-Fi in ConnectivityManager) and is
     * true if either is connected. It is false when the service is unavailable.
     */
    private boolean isOnline() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr != null) {
            if (conMgr.getNetworkInfo(0) != null
                    && conMgr.getNetworkInfo(0).getState() == NetworkInfo.State.CONNECTED) {
                return true;
            } else if (conMgr.getNetworkInfo(1) != null
                    && conMgr.getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTED) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Builds the dialog on the shared instance rather than on this.
     */
    private void notifyOffline() {

        new AlertDialog.Builder(instance).setNeutralButton("Ok",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                    }

                }).setMessage("You are offline. Connect and try again.")
                .show();

    }

    /**
     * Restore and upgrade check connectivity first and show the offline dialog instead of acting.
     * Clicks on the caption and text views match no case and are ignored.
     */
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.back_btn:

                returnToSender();

                break;

            case R.id.restore_btn:

                if (isOnline()) {
                    restorePurcases(BillingActivity.this);
                } else {
                    notifyOffline();
                }

                break;

            case R.id.upgrade_btn:

                if (isOnline()) {
                    // Points the shared activity at this screen so the purchase dialogs and finish
                    // apply to it.
                    instance = BillingActivity.this;
                    doExtra();
                } else {
                    notifyOffline();
                }

                break;
        }

    }

}
