/*
 * Robolectric tests that launch MainActivity and use its options menu to check four things: banner
 * placement, ad removal after payment, the store links, and the Rate Us and Support us prompts
 * that depend on launch counts. Each test builds the activity with start(), which drains the main
 * looper so the banner task's posted result has run before any assertion. AdContainer's statics
 * and the billing test flag outlive one activity, so they are reset around every test. Launches
 * are counted across start() calls within a test, so the order of launches in a test decides which
 * dialog appears.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import billing.Billing;

/** Banner ads, ad removal, Buy pro, Rate us. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	/**
	 * Clears both static banner views and sets showTopAd back to true, so every test begins on the
	 * top banner. The removal test also calls this mid-test before it relaunches.
	 */
	@Before
	public void resetAds() {
		AdContainer.topAdView = null;
		AdContainer.bottomAdView = null;
		AdContainer.showTopAd = true;
		// the banner's task runs at once; its onPostExecute is posted to the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void unpaid() {
		Billing.setPaidForTest(false);
	}

	/**
	 * Builds a fresh activity through create, start and resume, then runs queued main-looper work
	 * so banner results and prompt dialogs exist before the caller checks them.
	 */
	private MainActivity start() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/**
	 * The item carries only a title and no id, so the fragment in content_frame must match on the
	 * title text for the tap to do anything.
	 */
	private static void menu(MainActivity a, String title) {
		a.getSupportFragmentManager().findFragmentById(R.id.content_frame)
				.onOptionsItemSelected(new RoboMenuItem().setTitle(title));
	}

	@Test
	public void bannerShowsTopThenBottomByTurns() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup ad = (ViewGroup) c.get().findViewById(R.id.adView);
		assertEquals(1, ad.getChildCount());
		assertTrue(ad.getChildAt(0) == AdContainer.topAdView);
		assertEquals(View.VISIBLE, AdContainer.topAdView.getVisibility());
		c.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ad.getChildAt(ad.getChildCount() - 1) == AdContainer.bottomAdView);
		assertEquals(View.VISIBLE, AdContainer.bottomAdView.getVisibility());
	}

	@Test
	public void removeAdUnpaidKeepsAdsPaidRemovesThemForGood() {
		MainActivity a = start();
		menu(a, "Remove Ad");
		assertFalse(Global.getInstance(a).getIsAdFree());
		assertEquals(View.VISIBLE, a.findViewById(R.id.adView).getVisibility());

		// An unpaid tap leaves the ad-free flag false and the container visible. Once payment is
		// recorded, the same tap sets the flag and hides the container.
		Billing.setPaidForTest(true);
		menu(a, "Remove Ad");
		assertTrue(Global.getInstance(a).getIsAdFree());
		assertEquals(View.GONE, a.findViewById(R.id.adView).getVisibility());

		// The banner statics are cleared so the relaunch cannot reuse the old views. The new
		// activity's container staying empty shows that the ad-free choice persists across
		// launches.
		resetAds();
		MainActivity again = start();
		assertEquals(0, ((ViewGroup) again.findViewById(R.id.adView)).getChildCount());
	}

	@Test
	public void buyProAndRateUsOpenTheirMarketPages() {
		MainActivity a = start();
		menu(a, "Buy pro");
		Intent pro = shadowOf(a).getNextStartedActivity();
		assertEquals("market://details?id=com.prilaria.cam.scanner.book.pdf.docscanner.pro", pro.getDataString());
		menu(a, "Rate us");
		Intent rate = shadowOf(a).getNextStartedActivity();
		assertEquals("market://details?id=com.prilaria.cam.scanner.book.pdf.docscanner", rate.getDataString());
	}

	@Test
	public void rateUsShowsFromSecondLaunchUntilAnswered() {
		// Sequence traced: launch 1 shows nothing and launch 2 shows Rate Us. The neutral button
		// defers, so launch 3 shows nothing and launch 4 shows it again. The positive button opens
		// the store page, and launch 5 shows nothing.
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		start();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate Us", shadowOf(rate).getTitle().toString());
		rate.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Forgets the last recorded dialog, so the null check that follows sees only what the next
		// launch shows.
		ShadowAlertDialog.reset();
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		start();
		rate = ShadowAlertDialog.getLatestAlertDialog();
		rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity();
		assertEquals("market://details?id=com.prilaria.cam.scanner.book.pdf.docscanner", market.getDataString());
		ShadowAlertDialog.reset();
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// with no store app, Rate Us still answers the prompt for good
		RuntimeEnvironment.getApplication().getSharedPreferences("rateus", 0).edit()
				.putBoolean("dontshowagain", false).commit();
		// Makes startActivity fail when no app resolves the market intent. The positive button
		// must still set dontshowagain to true.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		start();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("rateus", 0)
				.getBoolean("dontshowagain", false));
	}

	@Test
	public void buyProPromptAfterFiveLaunchesWithoutRateUs() {
		// Rate Us is marked answered first, so only Support us can appear. It shows on the fifth
		// launch, and after the negative button it does not return in the next six launches.
		RuntimeEnvironment.getApplication().getSharedPreferences("rateus", 0).edit()
				.putBoolean("dontshowagain", true).commit();
		for (int i = 0; i < 4; i++) {
			start();
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		start();
		AlertDialog pro = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Support us", shadowOf(pro).getTitle().toString());
		pro.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.reset();
		for (int i = 0; i < 6; i++) {
			start();
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
