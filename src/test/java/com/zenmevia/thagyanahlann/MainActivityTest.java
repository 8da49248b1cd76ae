/*
 * Robolectric tests of the main player screen. Each test builds a fresh MainActivity over a faked
 * media player that reports every bundled song as 185 s long, clicks its views and checks the
 * static player MainActivity.mp, the seek bar, the time labels and the action bar subtitle. Looper
 * time moves only when a test calls idle, so progress ticks happen only when a test asks for them.
 */
package com.zenmevia.thagyanahlann;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static com.zenmevia.thagyanahlann.Host.field;
import static com.zenmevia.thagyanahlann.Host.idle;
import static com.zenmevia.thagyanahlann.Host.press;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;

import nnl.aide.mediaplayer.StackedBarVisualizer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * 185000 ms is 3 min 5 s, which the full-time label shows as 00:03:05.
	 */
	static final int SONG_MS = 185000;
	MainActivity main;

	@Before
	public void startPlayer() {
		// the host's media info for the bundled songs
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SONG_MS, 0));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	void click(int id) {
		main.findViewById(id).performClick();
	}

	String playText() {
		return ((Button) main.findViewById(R.id.play)).getText().toString();
	}

	SeekBar seekBar() {
		return main.findViewById(R.id.sb1);
	}

	/** Which bundled song the player holds, and the subtitle shown for it. */
	void assertSong(int index) {
		// The android.resource URI is built from the package name and the song's resource id, the
		// same form the player was given.
		DataSource song = DataSource.toDataSource("android.resource://" + main.getPackageName() + "/" + main.songFile[index]);
		assertEquals(song, shadowOf(MainActivity.mp).getDataSource());
		assertEquals(main.songName[index], main.getSupportActionBar().getSubtitle());
	}

	@Test
	public void playThenPauseShowsTheTimes() {
		assertEquals(">", playText());
		assertEquals(SONG_MS, seekBar().getMax());
		assertEquals("00:03:05", ((TextView) main.findViewById(R.id.fullTime)).getText().toString());

		click(R.id.play);
		assertEquals("||", playText());
		assertTrue(MainActivity.mp.isPlaying());
		// 1100 ms lets a tick run past the one-second mark, so progress reaches at least 1000 and
		// the label shows 00:00:01.
		idle(1100);
		assertTrue(seekBar().getProgress() >= 1000);
		assertEquals("00:00:01", ((TextView) main.findViewById(R.id.currentTime)).getText().toString());

		click(R.id.play);
		assertEquals(">", playText());
		assertFalse(MainActivity.mp.isPlaying());
		// After the pause a further second of looper time must leave progress unchanged, which
		// shows the tick stops along with playback.
		int paused = seekBar().getProgress();
		idle(1000);
		assertEquals(paused, seekBar().getProgress());
	}

	@Test
	public void dragSeeksAndPausesDuringTheDrag() {
		click(R.id.play);
		// Calls the listener the activity registered directly, in the order a touch drag would.
		SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar()).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(seekBar());
		assertFalse(MainActivity.mp.isPlaying());
		drag.onProgressChanged(seekBar(), 60000, true);
		// Drains the looper so any seek posted by the progress change has landed before the
		// position is read.
		idle(0);
		assertEquals(60000, MainActivity.mp.getCurrentPosition());
		drag.onStopTrackingTouch(seekBar());
		assertTrue(MainActivity.mp.isPlaying());
	}

	@Test
	public void nextPrevWrapAndCompletionLoadsTheNextSong() throws ReflectiveOperationException {
		assertSong(0);
		MediaPlayer first = MainActivity.mp;
		// The capture is taken before switching songs so the test can later show it was released
		// together with the old player.
		Visualizer capture = (Visualizer) field(main.findViewById(R.id.visualizer), "visualizer");
		click(R.id.prev);
		// Prev from the first song wraps to the last, index 9 of the ten songs.
		assertSong(9);
		// the outgoing player and the visualizer on its session are released
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		// A released Visualizer throws IllegalStateException here, which is how the test detects
		// the release.
		assertThrows(IllegalStateException.class, capture::getEnabled);
		click(R.id.next);
		assertSong(0);
		click(R.id.next);
		assertSong(1);
		// Completion of song 1 loads song 2, the same step as next.
		shadowOf(MainActivity.mp).invokeCompletionListener();
		assertSong(2);
	}

	@Test
	public void pickingFromTheListLoadsThatSongAndCloses() {
		click(R.id.select);
		AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(list.isShowing());
		ListView lv = list.findViewById(R.id.lv);
		// The list holds all ten bundled songs.
		assertEquals(10, lv.getAdapter().getCount());
		shadowOf(lv).performItemClick(3);
		assertSong(3);
		assertFalse(list.isShowing());
	}

	@Test
	public void requestDialogOpensFacebookOrItsPageAndCancels() {
		click(R.id.songRequest);
		AlertDialog request = (AlertDialog) ShadowDialog.getLatestDialog();
		press(request, AlertDialog.BUTTON_POSITIVE);
		// With activity checks off, Robolectric records the start of the app link even though no
		// activity handles it.
		assertEquals(Uri.parse("fb://page/123456789012345"), shadowOf(main).getNextStartedActivity().getData());
		assertFalse(request.isShowing());

		// no app takes fb://, so starting it throws and the web page opens
		Uri page = Uri.parse("https://www.facebook.com/123456789012345");
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "browser.Main";
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), browser);
		// With checks on, starting an intent that no activity resolves throws, so only the web
		// page, which the browser entry resolves, can open.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(R.id.songRequest);
		press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(page, shadowOf(main).getNextStartedActivity().getData());

		click(R.id.songRequest);
		request = (AlertDialog) ShadowDialog.getLatestDialog();
		press(request, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(request.isShowing());
		// Cancel starts nothing.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void fftCapturesRaiseTheColumns() throws ReflectiveOperationException {
		StackedBarVisualizer bars = main.findViewById(R.id.visualizer);
		ShadowVisualizer capture = Shadow.extract((Visualizer) field(bars, "visualizer"));
		byte[] level = new byte[1];
		capture.setSource(new ShadowVisualizer.VisualizerSource() {
			@Override
			public int getFft(byte[] fft) {
				Arrays.fill(fft, level[0]);
				return Visualizer.SUCCESS;
			}
		});
		// The view keeps 26 columns in mData.
		byte[] columns = new byte[26];
		level[0] = 70;
		capture.triggerDataCapture();
		// each bin is hypot(70, 70) = 98, a level every 7
		Arrays.fill(columns, (byte) 14);
		assertArrayEquals(columns, (byte[]) field(bars, "mData"));

		level[0] = 0;
		capture.triggerDataCapture();
		// With zero input the columns drop one level per capture, from 14 to 13, instead of
		// falling to 0.
		Arrays.fill(columns, (byte) 13);
		assertArrayEquals(columns, (byte[]) field(bars, "mData"));
	}

	@Test
	public void theAdPausesAndPlaybackResumesAfterIt() {
		// the ad loaded at start shows on this click; its dismissal resumes and ticks after 50 ms,
		// where playing on without an ad ticks after 200 ms
		click(R.id.play);
		idle(100);
		assertTrue(MainActivity.mp.isPlaying());
		assertEquals("||", playText());
		// Progress above 0 after only 100 ms shows the tick ran after the ad closed.
		assertTrue(seekBar().getProgress() > 0);
	}

	@Test
	public void moreSongsPausesAndOpensTheOnlineSongs() {
		click(R.id.play);
		click(R.id.moresong);
		// Opening more songs pauses first, so the play button reads > again.
		assertEquals(">", playText());
		assertFalse(MainActivity.mp.isPlaying());
		assertEquals(OnlineActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
