/*
 * Robolectric tests of the online song screen. Each test writes a JSON posts file to a temporary
 * folder, serves it through SongFeedServer, builds OnlineActivity and waits on the real clock
 * until the list has an adapter, the sign that the feed has been downloaded and parsed. Playing,
 * downloading and going back are then driven through the row buttons, with checks on the
 * activity's mp, status, pd and req fields and on the latest toast. The feed is closed after each
 * test.
 */
package com.zenmevia.thagyanahlann;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import songfeed.SongFeedServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineActivityTest {
	/**
	 * One post titled thingyan holding two songs; tests wrap it in a JSON array to make a whole
	 * feed.
	 */
	static final String SONGS = "{\"title\": \"thingyan\", \"content\": {\"song\": ["
			+ "{\"songname\": \"Moe\", \"link\": \"https://songfeed.example/moe.mp3\"},"
			+ "{\"songname\": \"Yay\", \"link\": \"https://songfeed.example/yay.mp3\"}]}}";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	SongFeedServer feed;
	OnlineActivity online;

	@Before
	public void hostMedia() {
		// Every source is reported as 185 s long unless a test installs its own provider.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(185000, 0));
	}

	@After
	public void stopFeed() {
		if (feed != null) {
			feed.close();
		}
	}

	/** Opens the screen with the feed serving these posts and waits for the download. */
	OnlineActivity open(String posts) throws Exception {
		// TemporaryFolder removes the file after the test.
		File file = folder.newFile("posts.json");
		Files.write(file.toPath(), posts.getBytes(StandardCharsets.UTF_8));
		feed = SongFeedServer.start(file);
		online = Robolectric.buildActivity(OnlineActivity.class).setup().get();
		// A non-null adapter marks that the background download has been handled on the main
		// thread.
		Host.until(() -> online.lv.getAdapter() != null);
		return online;
	}

	View row(int position) {
		// Asks the adapter for a new row with no view to recycle, so its buttons can be clicked
		// directly.
		return online.lv.getAdapter().getView(position, null, online.lv);
	}

	@Test
	public void thingyanPostsFillTheListInFeedOrder() throws Exception {
		// Only posts titled thingyan add songs; the news post is skipped, and songs from several
		// posts are joined in feed order.
		open("[" + SONGS + ", {\"title\": \"news\", \"content\": \"<p>Hello</p>\"},"
				+ "{\"title\": \"thingyan\", \"content\": {\"song\": [{\"songname\": \"Pyaw\", \"link\": \"https://songfeed.example/p.mp3\"}]}}]");
		ListView lv = online.lv;
		assertEquals(3, lv.getAdapter().getCount());
		String[] names = {"Moe", "Yay", "Pyaw"};
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((TextView) row(i).findViewById(R.id.tv1)).getText().toString());
		}
		// Items are PostItem objects, and position 2 is the song from the second thingyan post.
		assertEquals("https://songfeed.example/p.mp3", ((PostItem) lv.getAdapter().getItem(2)).link);
	}

	@Test
	public void malformedFeedGivesAnEmptyList() throws Exception {
		// Here content is a string rather than an object with a song array, so parsing fails and
		// the list is set but empty.
		open("[{\"title\": \"thingyan\", \"content\": \"{song: [\"}]");
		assertEquals(0, online.lv.getAdapter().getCount());
	}

	@Test
	public void noNetworkShowsTheDialogAndOkCloses() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network stands for no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		online = Robolectric.buildActivity(OnlineActivity.class).setup().get();
		AlertDialog noInternet = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(noInternet.isShowing());
		// With no network the feed is never fetched, so no adapter is set.
		assertEquals(null, online.lv.getAdapter());
		Host.press(noInternet, AlertDialog.BUTTON_POSITIVE);
		assertTrue(online.isFinishing());
	}

	@Test
	public void playStreamsTheLinkAndASecondTapStops() throws Exception {
		Thread[] preparedOn = new Thread[1];
		// Records the thread the player is prepared on, to show it is not the main looper's.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			preparedOn[0] = Thread.currentThread();
			return new ShadowMediaPlayer.MediaInfo(185000, 0);
		});
		open("[" + SONGS + "]");
		MediaPlayer idle = online.mp;
		View play = row(1).findViewById(R.id.btnPlay);
		play.performClick();
		// Preparing runs off the main thread, so the test polls status instead of idling once.
		Host.until(() -> online.status.equals("playing"));
		assertEquals("Playing Yay", ShadowToast.getTextOfLatestToast());
		assertTrue(online.mp.isPlaying());
		// the stream is prepared off the UI thread, and the screen's first player released
		assertTrue(preparedOn[0] != Looper.getMainLooper().getThread());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(idle).getState());
		assertEquals(DataSource.toDataSource("https://songfeed.example/yay.mp3"), shadowOf(online.mp).getDataSource());

		// A second tap on the same row toasts at once, but stopping and releasing happen later, so
		// the player still plays until status turns to stop.
		play.performClick();
		assertEquals("Song is stopped", ShadowToast.getTextOfLatestToast());
		assertTrue(online.mp.isPlaying());
		Host.until(() -> online.status.equals("stop"));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(online.mp).getState());
	}

	@Test
	public void aLinkThatCannotBePreparedToastsAndClosesTheDialog() throws Exception {
		// the host knows no media at the first link, so MediaPlayer.create gives null
		ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(DataSource.toDataSource("https://songfeed.example/moe.mp3"))
				? null : new ShadowMediaPlayer.MediaInfo(185000, 0));
		open("[" + SONGS + "]");
		row(0).findViewById(R.id.btnPlay).performClick();
		Host.until(() -> ShadowToast.getTextOfLatestToast() != null);
		// The null player's NullPointerException is caught and toasted, the progress dialog pd is
		// dismissed and status returns to stop.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("NullPointerException"));
		assertFalse(online.pd.isShowing());
		assertEquals("stop", online.status);

		// After the failed link the screen must still be able to play another.
		row(1).findViewById(R.id.btnPlay).performClick();
		Host.until(() -> online.status.equals("playing"));
		assertFalse(online.pd.isShowing());
	}

	@Test
	public void downloadQueuesTheLinkOrAsksForStorage() throws Exception {
		open("[" + SONGS + "]");
		row(0).findViewById(R.id.btnDownload).performClick();
		// Without storage permission the first tap only requests it, with code 123.
		assertEquals(123, shadowOf(online).getLastRequestedPermission().requestCode);
		String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
		// Both permissions denied gives the toast pointing to the phone settings.
		online.onRequestPermissionsResult(123, storage, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		assertEquals("Allow Stroge Permissin in Phone Setting", ShadowToast.getTextOfLatestToast());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
		// Once granted, the same tap queues one DownloadManager request at once.
		row(0).findViewById(R.id.btnDownload).performClick();
		assertEquals("Download Started", ShadowToast.getTextOfLatestToast());
		ShadowDownloadManager downloads = shadowOf((DownloadManager) online.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, downloads.getRequestCount());
		ShadowDownloadManager.ShadowRequest request = shadowOf(online.req);
		assertEquals(Uri.parse("https://songfeed.example/moe.mp3"), request.getUri());
		// The file goes to Download on external storage, named after the song plus .mp3.
		File saved = new File(Environment.getExternalStorageDirectory() + "/Download", "Moe.mp3");
		assertEquals(Uri.fromFile(saved), request.getDestination());
	}

	@Test
	public void backWhilePlayingStopsAndReleasesThePlayer() throws Exception {
		open("[" + SONGS + "]");
		row(0).findViewById(R.id.btnPlay).performClick();
		Host.until(() -> online.status.equals("playing"));
		// Back while playing releases the player, state END, and finishes the activity.
		online.onBackPressed();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(online.mp).getState());
		assertTrue(online.isFinishing());
	}
}
