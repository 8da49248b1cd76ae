/*
 * Plays ten bundled audio tracks through one static MediaPlayer, with a seek bar and elapsed and
 * total time labels kept current by a repeating Handler task, and a visualizer bound to each new
 * player. The index currentSong selects both the subtitle name and the raw resource. songUpdate
 * sets the subtitle, then loadSong swaps the player, then any open song list dialog is dismissed.
 * The playing flag decides whether a newly loaded track starts at once, and the play button's text
 * stands in for that state when an interstitial ad closes.
 */
package com.zenmevia.thagyanahlann;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.concurrent.TimeUnit;

import nnl.aide.mediaplayer.StackedBarVisualizer;

public class MainActivity extends AppCompatActivity {
	/**
	 * Static, so it outlives this activity instance; loadSong releases whatever player it still
	 * holds before replacing it.
	 */
	public static MediaPlayer mp;
	ImageView iv;
	TextView tv, currentTime, fullTime;
	ActionBar ab;
	SeekBar sBar;
	Handler handler;
	Runnable runnable;
	/**
	 * Length of the loaded track in milliseconds, also the seek bar maximum, so progress values
	 * map one to one onto player positions.
	 */
	int duration;
	/**
	 * Kept so songUpdate can close the song list once an item is picked.
	 */
	AlertDialog alertDialog;
	StackedBarVisualizer visualizer;

	/**
	 * Parallel to songFile: entry i names the track played from songFile[i], and both need ten
	 * entries because next, prev and completion wrap at 10 and 9.
	 */
	String[] songName = {"\u101e\u1004\u103a\u1039\u1000\u103c\u1014\u103a\u1019\u102d\u102f\u1038",
			"\u101b\u103e\u102c\u1015\u102f\u1036\u1010\u1031\u102c\u103a\u1019\u1004\u103a\u1038\u101e\u102c\u1038\u1000\u103c\u102e\u1038",
			"\u1019\u102d\u1001\u103b\u1031\u102c",
			"\u1019\u103c\u102d\u102f\u1037\u1021\u1014\u103e\u1036\u1037\u101c\u100a\u103a\u1019\u101a\u103a",
			"\u1000\u103b\u102e\u1005\u102c\u1038\u101e\u101c\u102c\u1038",
			"\u1014\u103e\u1005\u103a\u101e\u1005\u103a\u1001\u103b\u1005\u103a\u1026\u1038",
			"\u1021\u102d\u102f\u1000\u1031\u1014\u102c\u1038\u1011\u102c\u1038",
			"\u1016\u103c\u1030\u1014\u102e\u1015\u103c\u102c\u101d\u102b",
			"\u1014\u103d\u1031\u1026\u1038\u1000\u1017\u103b\u102c",
			"\u1019\u103c\u1030\u1019\u103e\u102f\u1036\u101d\u1031\u1000\u1004\u103a\u1038"};
	int[] songFile = {R.raw.p1, R.raw.p2, R.raw.p3, R.raw.p4, R.raw.p5, R.raw.p6, R.raw.p7, R.raw.p8, R.raw.p9, R.raw.p10};
	int currentSong = 0;

	/**
	 * True while playback should run; loadSong reads it to decide whether a new track starts
	 * immediately.
	 */
	boolean playing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Initialize the Mobile Ads SDK.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {}
		});

		// Load an Ad Interstitial to show.
		loadInterstitialAd();

		iv = findViewById(R.id.mainImageView1);
		tv = findViewById(R.id.mainTextView1);
		currentTime = findViewById(R.id.currentTime);
		fullTime = findViewById(R.id.fullTime);
		visualizer = findViewById(R.id.visualizer);
		// set visualizer settings
		try {
			visualizer.setBackgroundColor(Color.TRANSPARENT);
			visualizer.setColor(Color.BLUE);
			visualizer.setBackColor(Color.TRANSPARENT);
		} catch (Exception e) {
		}

		sBar = findViewById(R.id.sb1);
		ab = getSupportActionBar();
		handler = new Handler();
		// Reposts itself every 200 ms before updating, so once posted it keeps ticking until
		// removeCallbacks is called with it.
		runnable = new Runnable() {
			@Override
			public void run() {
				handler.postDelayed(this, 200);
				sBar.setProgress(mp.getCurrentPosition());
				currentTime.setText(getDuration(mp.getCurrentPosition()));
			}
		};
		// Loads track 0 without starting it, since playing is still false.
		songUpdate();

		sBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Seeks only on user drags; setProgress from the ticker also fires this callback,
				// with fromUser false.
				if (fromUser) {
					mp.seekTo(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Pausing and stopping the ticker during a drag stops it from pulling the thumb
				// back to the old position.
				if (playing) {
					mp.pause();
					handler.removeCallbacks(runnable);
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (playing) {
					try {
						mp.start();
						handler.postDelayed(runnable, 200);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * Picking item i makes it current and loads it, and songUpdate then dismisses this dialog
	 * through alertDialog.
	 */
	public void songList() {
		LayoutInflater li = LayoutInflater.from(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("\u101e\u102e\u1001\u103b\u1004\u103a\u1038\u101b\u103d\u1031\u1038\u1001\u103b\u101a\u103a\u101b\u1014\u103a");
		View view = li.inflate(R.layout.custom_list, null);
		ListView lv = view.findViewById(R.id.lv);
		builder.setView(view);
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, songName));
		lv.setOnItemClickListener((adapterView, view1, i, l) -> {
			currentSong = i;
			songUpdate();
		});
		alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Dispatches taps from buttons by view id.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.songRequest:
				songRequest();
				break;
			case R.id.moresong:
				// Playback is paused, the ticker stopped and the button reset to ">" before
				// OnlineActivity opens.
				if (playing) {
					playing = false;
					mp.pause();
					Button b = findViewById(R.id.play);
					b.setText(">");
					handler.removeCallbacks(runnable);
				}
				startActivity(new Intent(this, OnlineActivity.class));
				break;
			case R.id.play:
				// The button text ">" or "||" mirrors playing; the ad dismiss callback later reads
				// it back.
				ab.setTitle("\u101e\u1004\u103a\u1039\u1000\u103c\u1014\u103a\u1021\u101c\u1014\u103a\u1038");
				if (playing) {
					playing = false;
					mp.pause();
					Button b = findViewById(R.id.play);
					b.setText(">");
					handler.removeCallbacks(runnable);
				} else {
					playing = true;
					mp.start();
					Button b = findViewById(R.id.play);
					b.setText("||");
					handler.postDelayed(runnable, 200);
				}
				showInterstitial();
				break;
			case R.id.next:
				// Wraps forward, e.g. 9 becomes 10 and then 0.
				currentSong++;
				if (currentSong == 10) {
					currentSong = 0;
				}
				songUpdate();
				break;
			case R.id.prev:
				// Wraps backward, e.g. 0 becomes -1 and then 9.
				currentSong--;
				if (currentSong == -1) {
					currentSong = 9;
				}
				songUpdate();
				break;
			case R.id.select:
				showInterstitial();
				songList();
				break;
		}
	}

	/**
	 * The Facebook button tries the app URI first and, if starting that activity throws, opens the
	 * web URL instead.
	 */
	public void songRequest() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("\u1014\u102c\u1038\u1006\u1004\u103a\u101c\u102d\u102f\u101e\u1031\u102c\u101e\u102e\u1001\u103b\u1004\u103a\u1038\u101b\u103e\u102d\u1015\u102b\u1000\n\nReview \u101e\u102d\u102f\u1037\u1019\u101f\u102f\u1010\u103a Email \u101e\u102d\u102f\u1037\u1019\u101f\u102f\u1010\u103a\n\nFacebook\u1019\u103e\u1010\u1006\u1004\u1037\u103a\u1010\u1031\u102c\u1004\u103a\u1038\u1006\u102d\u102f\u1014\u102d\u102f\u1004\u103a\u1015\u102b\u101e\u100a\u103a\u104b");
		builder.setCancelable(true);

		builder.setPositiveButton(
				"Facebook",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/123456789012345"));
							startActivity(intent);
						} catch (Exception e) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/123456789012345")));
						}

						dialog.cancel();
					}
				});

		builder.setNegativeButton(
				"Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void loadSong() {
		// Pause and release the outgoing player, one a recreated activity left too, before the
		// field is pointed at the new one.
		if (playing) {
			mp.pause();
		}
		if (mp != null) {
			mp.release();
		}
		// MediaPlayer.create returns an already prepared player, so getDuration below is valid at
		// once.
		mp = MediaPlayer.create(this, songFile[currentSong]);
		try {
			visualizer.setPlayer(mp);
		} catch (Exception e) {
		}

		// Both setProgress(0) calls reset the thumb for the new track.
		duration = mp.getDuration();
		sBar.setMax(duration);
		sBar.setProgress(0);
		// add seekbar time
		fullTime.setText(getDuration(duration));
		sBar.setProgress(0);

		// On natural end it advances with the same wrap as the next button; because playing stays
		// true, loadSong starts the following track.
		mp.setOnCompletionListener(mp -> {
			currentSong++;
			if (currentSong == 10) {
				currentSong = 0;
			}
			songUpdate();
		});

		// A track loaded while paused stays at position 0 until play is pressed.
		if (playing) {
			mp.start();
			handler.postDelayed(runnable, 200);
		}
	}

	/**
	 * Subtitle first, then the player swap, then the song list closes if it was ever shown.
	 */
	private void songUpdate() {
		ab.setSubtitle(songName[currentSong]);
		loadSong();
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
	}

	/**
	 * Whole hours, not wrapped, e.g. 3,725,000 ms gives 1.
	 */
	public static int getHour(int intDurationInMilliSeconds) {
		return (int) TimeUnit.MILLISECONDS.toHours(intDurationInMilliSeconds);
	}

	/**
	 * Minutes past the hour, e.g. 3,725,000 ms is 62 minutes, giving 2.
	 */
	public static int getMinute(int intDurationInMilliSeconds) {
		return (int) (TimeUnit.MILLISECONDS.toMinutes(intDurationInMilliSeconds)) % 60;
	}

	/**
	 * Seconds past the minute, e.g. 3,725 s gives 5.
	 */
	public static int getSecond(int intDurationInMilliSeconds) {
		return (int) (TimeUnit.MILLISECONDS.toSeconds(intDurationInMilliSeconds)) % 60;
	}

	/**
	 * Pads each part to two digits, e.g. 3,725,000 ms gives "01:02:05" and 65,000 ms gives
	 * "00:01:05"; hours above 99 print with more digits.
	 */
	public static String getDuration(int duration) {
		String strHour, strMinute, strSecond;
		int intHour = getHour(duration);
		int intMinute = getMinute(duration);
		int intSecond = getSecond(duration);
		strHour = String.valueOf(intHour);
		strMinute = String.valueOf(intMinute);
		strSecond = String.valueOf(intSecond);
		if (strHour.length() == 1) {
			strHour = "0" + strHour;
		}
		if (strMinute.length() == 1) {
			strMinute = "0" + strMinute;
		}
		if (strSecond.length() == 1) {
			strSecond = "0" + strSecond;
		}
		return strHour + ":" + strMinute + ":" + strSecond;
	}

	/**
	 * On success the ad is stored and given callbacks; on failure the field stays null, so the
	 * next showInterstitial call requests another.
	 */
	public void loadInterstitialAd() {
		AdRequest adRequest = new AdRequest.Builder().build();

		InterstitialAd.load(this, getString(R.string.interstitial_ad_unit_id), adRequest,
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
						// The mInterstitialAd reference will be null until
						// an ad is loaded.
						mInterstitialAd = interstitialAd;

						mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
							@Override
							public void onAdDismissedFullScreenContent() {
								// Set the ad reference to null so you don't show the ad a second time.
								mInterstitialAd = null;
								// "||" means playback ran before showInterstitial paused it, so it
								// resumes with the ticker after 50 ms; ">" leaves it paused.
								String bText = ((Button) findViewById(R.id.play)).getText().toString();
								if (bText.equals("||")) {
									playing = true;
									mp.start();
									handler.postDelayed(runnable, 50);
								} else if (bText.equals(">")) {
									playing = false;
									mp.pause();
									handler.removeCallbacks(runnable);
								}
							}

							@Override
							public void onAdFailedToShowFullScreenContent(AdError adError) {
								// Called when fullscreen content failed to show.
								// Make sure to set your reference to null so you don't
								// show it a second time.
								mInterstitialAd = null;
							}

							@Override
							public void onAdShowedFullScreenContent() {
								// Called when fullscreen content is shown.
							}
						});

					}

					@Override
					public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
						// Handle the error
						mInterstitialAd = null;
					}
				});
	}

	/**
	 * Null whenever no ad is ready to show; set on load, cleared after dismissal or failure.
	 */
	private InterstitialAd mInterstitialAd;

	/**
	 * Pauses playback when the button shows "||" but leaves that text, so the dismiss callback can
	 * resume it, then shows the ad; with no ad held it requests a load.
	 */
	private void showInterstitial() {
		// Show the ad if it's ready. Otherwise reload the ad.
		if (mInterstitialAd != null) {
			String bText = ((Button) findViewById(R.id.play)).getText().toString();
			if (bText.equals("||")) {
				playing = false;
				mp.pause();
				handler.removeCallbacks(runnable);
			}
			mInterstitialAd.show(this);
		} else {
			reloadInterstitialAd();
		}
	}

	/**
	 * Requests a load only when no ad is held.
	 */
	private void reloadInterstitialAd() {
		// Load a new ad if none is loaded.
		if (mInterstitialAd == null) {
			loadInterstitialAd();
		}
	}
}
