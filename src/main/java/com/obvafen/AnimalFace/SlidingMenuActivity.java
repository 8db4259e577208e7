/*
 * Abstract base activity that adds a left sliding drawer menu on top of the photo-choosing
 * activity it extends. onCreate inflates the subclass layout, finds the drawer and its menu view,
 * then wires one toggle button and a single click listener shared by the menu items. The listener
 * dispatches on the clicked view id: most items launch an external view, share or email Intent,
 * one opens the about screen, and one scrolls the menu. The view launches go through
 * startActivityFor, which turns a missing handler into a toast instead of letting the exception
 * propagate.
 */
package com.obvafen.AnimalFace;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;


/**
 * Declares View.OnClickListener without implementing onClick, so each concrete subclass must
 * supply it; the menu items use mClickListener instead.
 */
public abstract class SlidingMenuActivity extends ChoosePhotoActivity implements
		View.OnClickListener {

	/**
	 * Layout passed to setContentView; it must contain drawer_layout, left_drawer,
	 * splitpic_banner, magazin_btn and every menu item id looked up below, since their lookups are
	 * used without null checks.
	 */
	protected abstract int getLayoutId();

	/**
	 * The one listener shared by all menu item ids; it is created in setOnClickListener during
	 * onCreate, so it is null before that.
	 */
	protected View.OnClickListener mClickListener;

	/**
	 * The left drawer view; scrollDown casts it to ScrollView, so the layout's left_drawer must be
	 * one.
	 */
	private View mMenu;

	/**
	 * Holds this activity so the anonymous listener can pass it as the Context for the about
	 * Intent, where a plain this would be the listener.
	 */
	private SlidingMenuActivity instance;

	private int scrollPos = 0;

	private DrawerLayout mDrawerLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		// Called before the aq() lookups that follow here and in setOnClickListener.
		initAquery(this);

		aq().id(R.id.styled_subtitle).text(
				Html.fromHtml(getString(R.string.easy_tiger_apps)));
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		mMenu = findViewById(R.id.left_drawer);
		// Comes after mDrawerLayout and mMenu are assigned because the toggle listener reads both.
		setOnClickListener();
		instance = this;

		// Before layout this is 0; scrollDown reads it again once the menu is laid out and scrolls
		// to this position.
		scrollPos = findViewById(R.id.splitpic_banner).getBottom();

	}

	private void setOnClickListener() {
		mClickListener = createMenuClickListener();
		findViewById(R.id.magazin_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Toggle drawer
						if (mDrawerLayout.isDrawerOpen(mMenu))
							mDrawerLayout.closeDrawers();
						else
							mDrawerLayout.openDrawer(mMenu);
					}
				});

		// Each id here is matched by a case in createMenuClickListener's switch; a clicked id with
		// no case would fall through the switch and do nothing.
		int[] ids = new int[] { R.id.more_apps_item,
				R.id.easytiger_apps_item, R.id.love_item, R.id.share_item,
				R.id.support_item, R.id.about_item, R.id.splitpic_item,
				R.id.facebook_btn, R.id.twitter_btn, R.id.instagram_btn, R.id.send_email };
		for (int id : ids)
			aq().id(id).clicked(mClickListener);
	}

	private View.OnClickListener createMenuClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				switch (clickedView.getId()) {
					case R.id.more_apps_item: {
						scrollDown();
						break;
					}
					case R.id.easytiger_apps_item: {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("http://instagram.com/sampleapps"));
						startActivityFor(intent, "Instagram");
						break;
					}
					case R.id.love_item: {
						Intent i = new Intent(Intent.ACTION_VIEW);
						// A market: URI needs a store app to handle it; without one,
						// startActivityFor shows a toast.
						i.setData(Uri
								.parse("market://details?id=com.obvafen.AnimalFace"));
						startActivityFor(i, "AnimalFace");
						break;
					}

					case R.id.share_item: {
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(
								Intent.EXTRA_TEXT,
								"Check out this cool app http://play.google.com/store/apps/details?id=com.obvafen.AnimalFace");
						// The chooser offers every app that accepts plain text.
						startActivity(Intent.createChooser(intent,
								"Send To Friends"));
						break;
					}

					case R.id.support_item: {
						Intent i = new Intent(Intent.ACTION_SEND);
						i.setType("message/html");
						i.putExtra(Intent.EXTRA_EMAIL,
								new String[] { "support@sampleapps.example" });
						i.putExtra(Intent.EXTRA_SUBJECT,
								"Animal Face Support");
						startActivity(Intent.createChooser(i,
								"Choose Email client"));
						break;
					}

					case R.id.about_item: {
						Intent intent = new Intent(instance, AboutActivity.class);
						startActivity(intent);
						break;
					}
					case R.id.splitpic_item: {
						Intent intent= new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.rosberry.splitpic.newproject"));
						startActivityFor(intent, "Google Play");
						break;
					}
					case R.id.facebook_btn: {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("https://facebook.com/sampleapps?id=000000000000000&_rdr"));
						startActivityFor(intent, "Facebook");
						break;
					}
					case R.id.twitter_btn: {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("https://twitter.com/sampleapps"));
						startActivityFor(intent, "Twitter");
						break;
					}
					case R.id.instagram_btn: {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("http://instagram.com/sampleapps"));
						startActivityFor(intent, "Instagram");
						break;
					}
					case R.id.send_email: {
						// Same as support_item, but with no subject.
						Intent i = new Intent(Intent.ACTION_SEND);
						i.setType("message/html");
						i.putExtra(Intent.EXTRA_EMAIL,
								new String[] { "support@sampleapps.example" });
						startActivity(Intent.createChooser(i,
								"Choose Email client"));
						break;
					}


				}
			}

			private void scrollDown() {
				// scrollTo sets the menu's scroll offset to the banner's bottom, so the drawer
				// stops with that edge at its top; ScrollView clamps the value to its scrollable
				// range.
				scrollPos = findViewById(R.id.splitpic_banner).getBottom();
				((ScrollView) mMenu).fullScroll(ScrollView.FOCUS_DOWN);
				((ScrollView) mMenu).scrollTo(0, scrollPos);
			}
		};
	}

	/**
	 * Starts intent and, if no activity can handle it, logs the exception and shows a long toast
	 * naming msg, e.g. msg "AnimalFace" gives "You have no browser to show AnimalFace".
	 */
	private void startActivityFor(Intent intent, String msg) {
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(),
					String.format("You have no browser to show %s", msg),
					Toast.LENGTH_LONG).show();
		}
	}

}
