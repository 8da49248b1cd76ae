/*
 * Walks the app from launch to the online screen under Robolectric and saves a PNG of each screen.
 * It finds the launcher activity through the package manager, waits on the real clock for the
 * splash's permission request and grants it, then builds each next activity from the intent the
 * previous one started, since Robolectric records starts without launching them. The player runs
 * for 42 s of looper time and gets one FFT capture before its screenshot, and the online screen is
 * saved once its adapter is set.
 */
package com.zenmevia.thagyanahlann;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.audiofx.Visualizer;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import songfeed.SongFeedServer;

/**
 * The app's start under Robolectric, not a test: the launcher activity that the manifest names, the
 * audio permission grant, the player, "more songs" and the online songs from the sample feed, with a
 * PNG of each screen under target/screens. Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		// the host's media: every bundled song (and streamed link) plays for 3:05
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(185000, 0));
		// The feed server stays up only for this try block, which is long enough for the online
		// screen's download.
		try (SongFeedServer feed = SongFeedServer.start(new File("stubs/feed/songfeed/sample-posts.json"))) {
			// Starting from the launch intent ties the run to whatever activity the manifest
			// names.
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
					.setup().get();
			save(splash, "1-splash");

			// the splash asks for the audio permissions after 3 s on the wall clock; the user grants them
			Host.until(() -> shadowOf(splash).getLastRequestedPermission() != null);
			String[] audio = {Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS};
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(audio);
			// Answers with the request code the splash actually used instead of assuming one.
			splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, audio,
					new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
			MainActivity main = Robolectric.buildActivity(MainActivity.class, started(splash, MainActivity.class)).setup().get();
			main.findViewById(R.id.play).performClick();
			// 42 s of looper time moves the seek bar and time labels well past zero for the
			// screenshot.
			Host.idle(42000);
			capture(main);
			save(main, "2-player");

			main.findViewById(R.id.moresong).performClick();
			OnlineActivity online = Robolectric.buildActivity(OnlineActivity.class, started(main, OnlineActivity.class)).setup().get();
			Host.until(() -> online.lv.getAdapter() != null);
			save(online, "3-online");
		}
	}

	/** The intent the activity started last, skipping the permission requests. */
	static Intent started(Activity from, Class<?> expected) {
		// Each call takes the next recorded intent off the queue, so the loop passes over other
		// intents, such as the permission request, until the expected class appears.
		for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
			if (next.getComponent() != null && next.getComponent().getClassName().equals(expected.getName())) {
				return next;
			}
		}
		// Reached when the queue empties without a match.
		throw new IllegalStateException(from + " did not start " + expected);
	}

	/** The device's FFT for a few captures, taken from the bytes of the song being played. */
	static void capture(MainActivity main) throws Exception {
		ShadowVisualizer device = Shadow.extract(Host.field(main.visualizer, "visualizer"));
		// The first 4096 bytes of the current song's raw resource serve as the capture data.
		byte[] song = new byte[4096];
		try (InputStream in = main.getResources().openRawResource(main.songFile[main.currentSong])) {
			in.read(song);
		}
		device.setSource(new ShadowVisualizer.VisualizerSource() {
			@Override
			public int getFft(byte[] fft) {
				// Skips the first 64 bytes and copies as much as fits, so a capture longer than
				// 4096 - 64 = 4032 bytes is only partly filled.
				System.arraycopy(song, 64, fft, 0, Math.min(fft.length, song.length - 64));
				return Visualizer.SUCCESS;
			}
		});
		device.triggerDataCapture();
		// Drains the looper so the view redraws with the new columns.
		Host.idle(0);
	}

	static void save(Activity activity, String name) throws Exception {
		// Lets pending layout and drawing settle before the decor view's size is read.
		Host.idle(0);
		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, which follows the window size the
		// @Config qualifiers set.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/screens/" + name + ".png");
		// Creates target/screens, relative to the working directory, if it does not exist.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("StartApp: saved " + png.getAbsolutePath());
	}
}
