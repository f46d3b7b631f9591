/*
 * Drives DefaultFunction through its static _this instance after start() builds the activity, then
 * checks shown dialogs, started intents and lines logged under the native and SDK tags. Wherever
 * the code posts work to the main looper, idle() runs that work before the asserts.
 */
package com.valmenix.Library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.adcolony.sdk.AdColony;
import com.unity3d.ads.UnityAds;
import com.vungle.publisher.VunglePub;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

public class DefaultFunctionTest extends GameTestBase {
	@Test
	public void exitDialogTakesDefaultsAndYesLeavesWhileNoRestartsTheSession() {
		start();
		// Empty arguments fall back to the defaults the asserts below check.
		DefaultFunction._this.FinishBack("", "", "");
		idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Exit", shadowOf(dialog).getMessage().toString());
		assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// Clearing the log leaves only what the negative click causes.
		ShadowLog.clear();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// The negative button restarts the analytics session and leaves the activity running.
		assertEquals(Collections.singletonList("startSession(GameActivity)"), logged("IgawCommon"));
		assertFalse(activity.isFinishing());

		DefaultFunction._this.FinishBack("Leave?", "OK", "Stay");
		idle();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());

		// A fresh activity is needed because the previous one is already finishing.
		start();
		DefaultFunction._this.ExitGame();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void openWebViewsTheUrl() {
		start();
		DefaultFunction._this.OpenWeb("https://example.com/news");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com/news", intent.getDataString());
	}

	@Test
	public void communityPageSyncsTheUserAndOpensHome() {
		start();
		// Startup logs three lines under this tag, and clearing them leaves only the two lines
		// this call logs.
		assertEquals(3, logged("Glink").size());
		ShadowLog.clear();
		DefaultFunction._this.ViewNaverCafe("player7");
		idle();
		assertEquals(Arrays.asList("syncGameUserId(player7)", "startHome()"), logged("Glink"));
	}

	@Test
	public void eventsReachAnalytics() {
		start();
		ShadowLog.clear();
		DefaultFunction._this.EventStart();
		DefaultFunction._this.EventExit();
		DefaultFunction._this.EventFirst("tutorial");
		DefaultFunction._this.EventActivity("stage1");
		DefaultFunction._this.EventBuy("gem");
		idle();
		// Start and exit become session calls, while the other three events go to a second tag
		// with their argument passed through.
		assertEquals(Arrays.asList("startSession(GameActivity)", "endSession()"), logged("IgawCommon"));
		assertEquals(Arrays.asList("firstTimeExperience(tutorial)", "retention(stage1)", "buy(gem)"), logged("IgawAdbrix"));
	}

	@Test
	public void countryCodeFromNetworkThenLocaleElseZZAndDpRoundsToPixels() {
		start();
		TelephonyManager tm = activity.getSystemService(TelephonyManager.class);
		// A lowercase network ISO is upper-cased ("kr" gives "KR"); with no network country, the
		// locale's region "US" is used instead.
		shadowOf(tm).setNetworkCountryIso("kr");
		assertEquals("KR", DefaultFunction._this.GetCountryCode());
		shadowOf(tm).setNetworkCountryIso("");
		assertEquals("US", DefaultFunction._this.GetCountryCode());
		// The qualifiers apply to the next activity, hence start() again; this locale has no
		// region, so the code becomes "ZZ".
		RuntimeEnvironment.setQualifiers("en-hdpi");
		start();
		assertEquals("ZZ", DefaultFunction._this.GetCountryCode());
		// At hdpi density 1.5, 3 dp is 4.5 px, which rounds up to 5.
		assertEquals(5, DefaultFunction._this.dpToPx(3));
	}

	@Test
	public void videoAdGivesNativeFalseWhenAllDeclineOrUnityIsNotCompleted() {
		start();
		ShadowLog.clear();
		DefaultFunction._this.ViewVideoAd();
		idle();
		// With no network ready, ViewVideoAd reports false, and a Unity finish that is SKIPPED
		// reports false as well.
		DefaultFunction._this.onUnityAdsFinish("rewardedVideo", UnityAds.FinishState.SKIPPED);
		assertEquals(Arrays.asList("nativeDefaultAdComplete(false)", "nativeDefaultAdComplete(false)"), natives());
	}

	@Test
	public void videoAdRotatesTheNetworks() {
		// Readiness flags are set before start so the activity sees them at startup.
		UnityAds.adReady = true;
		AdColony.adReady = true;
		VunglePub.adReady = true;
		start();
		// AdColony's flag is already cleared once startup finishes.
		assertFalse(AdColony.adReady);
		ShadowLog.clear();
		DefaultFunction._this.ViewVideoAd();
		idle();
		// The first call uses Unity and the second uses Vungle, each clearing its flag; all three
		// calls report true.
		assertFalse(UnityAds.adReady);
		assertTrue(VunglePub.adReady);
		DefaultFunction._this.ViewVideoAd();
		idle();
		assertFalse(VunglePub.adReady);
		DefaultFunction._this.ViewVideoAd();
		idle();
		assertEquals(Collections.nCopies(3, "nativeDefaultAdComplete(true)"), natives());
	}
}
