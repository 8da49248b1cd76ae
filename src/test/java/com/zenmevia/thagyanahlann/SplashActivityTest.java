/*
 * Robolectric tests of app start. The Application subclass MyFont swaps the serif typeface for the
 * bundled font, and SplashActivity asks for the two audio permissions after a 3 s timer on the
 * wall clock; when both are granted it opens MainActivity and finishes, and when either is denied
 * it toasts and stays.
 */
package com.zenmevia.thagyanahlann;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void appStartPutsTheAssetFontInPlaceOfSerif() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyFont);
		// Robolectric's typeface shadow keeps the asset path as the family name, which shows the
		// override reached Typeface.SERIF.
		assertEquals("font/pyidaungsu.ttf", shadowOf(Typeface.SERIF).getFontDescription().getFamilyName());
	}

	/** Waits for the splash's 3 s timer, which runs on the wall clock, to ask for the audio permissions. */
	private static ShadowActivity afterTimer(ActivityController<SplashActivity> splash) throws InterruptedException {
		ShadowActivity shadow = shadowOf(splash.get());
		// Before the timer fires nothing has been asked.
		assertNull(shadow.getLastRequestedPermission());
		Host.until(() -> shadow.getLastRequestedPermission() != null);
		assertEquals(123, shadow.getLastRequestedPermission().requestCode);
		// Robolectric records a permission request as a started activity with this action; reading
		// it here also takes it off the started-activity queue, so later checks see only what
		// comes after.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
		return shadow;
	}

	@Test
	public void grantedAudioPermissionsOpenThePlayer() throws InterruptedException {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		ShadowActivity shadow = afterTimer(splash);
		splash.get().onRequestPermissionsResult(123,
				new String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS},
				new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
	}

	@Test
	public void deniedAudioPermissionsToastAndStay() throws InterruptedException {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		ShadowActivity shadow = afterTimer(splash);
		String[] audio = {Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS};
		// One denial is enough to keep the splash open.
		int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED};

		splash.get().onRequestPermissionsResult(123, audio, denied);
		// When no rationale is due, the denial toasts a hint that mentions Settings.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Settings"));

		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
		splash.get().onRequestPermissionsResult(123, audio, denied);
		assertEquals("Permission \u101c\u102d\u102f\u1015\u102b\u1010\u101a\u103a\u104b", ShadowToast.getTextOfLatestToast());
		// Neither denial starts MainActivity.
		assertNull(shadow.getNextStartedActivity());
		assertFalse(splash.get().isFinishing());
	}
}
