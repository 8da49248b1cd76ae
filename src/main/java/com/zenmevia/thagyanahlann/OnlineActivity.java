/*
 * Fetches a JSON post feed, turns selected posts into a song list, and lets each row stream a song
 * or download it as an MP3. onCreate styles the window, loads the font, asks for storage access
 * and starts the ads SDK. With a network up it runs DownloadTask, whose result goes to processJSON
 * on the UI thread; processJSON fills posts and binds a new SongAdapter to the ListView. Play taps
 * go through a Timer and then to start or stop on the UI thread, which share mp, pd and the status
 * string "stop" or "playing". Download taps build req, which savesong enqueues at once or after
 * the storage grant.
 */
package com.zenmevia.thagyanahlann;

import android.Manifest;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineActivity extends AppCompatActivity{

	ListView lv;
	SongAdapter adapter;
	/**
	 * posts is rebuilt by processJSON; list is the adapter's own copy, taken in the SongAdapter
	 * constructor, so posts must be filled before an adapter is made.
	 */
	List<PostItem> list,posts;
	MediaPlayer mp;
	ProgressDialog pd;
	/**
	 * Only "stop" and "playing" are ever assigned: start sets "playing" once mp.start succeeds,
	 * and stop sets "stop".
	 */
	String status = "stop";
	Typeface typeface;
	DownloadManager dm;
	/**
	 * Written by each download tap and read later by savesong, possibly from the permission
	 * callback, so the request enqueued is the one from the most recent tap.
	 */
	Request req;
	/**
	 * Separates the download-time permission request from onCreate's request code 0, whose result
	 * onRequestPermissionsResult ignores.
	 */
	final int storageRequestCode = 123;
	/**
	 * Null until a load succeeds, and set back to null after the ad is dismissed or fails to show,
	 * so each ad is shown at most once.
	 */
	private InterstitialAd mInterstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_main);

		ActionBar bar = getSupportActionBar();
		bar.hide();

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		getWindow().setStatusBarColor(Color.parseColor("#212121"));

		typeface = Typeface.createFromAsset(getAssets(),"font/pyidaungsu.ttf");

		// Uses request code 0, so the outcome of this request is not acted on; downloads check the
		// permissions again themselves.
		ActivityCompat.requestPermissions(OnlineActivity.this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE},0);

		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {}
		});

		// An idle player is set up here so the first start() has a player to release before taking
		// the new one.
		mp = new MediaPlayer();

		lv = findViewById(R.id.lv);

		ConnectivityManager cm
				= (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo = cm.getActiveNetworkInfo();
		
		// Without an active network neither the feed nor the banner ad is loaded; the dialog from
		// DataAlert is shown instead.
		if ( (netinfo !=null) && netinfo.isConnectedOrConnecting() ){
			DownloadTask task = new DownloadTask();
			task.execute("https://songfeed.example/feeds/posts/default?alt=json");

			mAdView = findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}

		else
		{
			DataAlert();
		}
	}

	/**
	 * doInBackground runs on a worker thread, and onPostExecute runs on the UI thread, which lets
	 * processJSON set the ListView adapter directly.
	 */
	private class DownloadTask extends AsyncTask<String, Void, String> {
		protected String doInBackground(String... urls) {
			return JSONDownloader.download(urls[0]);
		}
		public void onPostExecute(String response) {
			processJSON(response);
		}
	}

	private void processJSON(String response) {
		posts  = new ArrayList<PostItem>();

		try {
			JSONObject root = new JSONObject(response);
			JSONObject feed = root.getJSONObject("feed");
			JSONArray entryArr = feed.getJSONArray("entry");

			// Only entries whose title "$t" equals "thingyan" exactly (case-sensitive) contribute
			// songs; an entry titled "Thingyan" is skipped.
			for(int i=0;i<entryArr.length();i++) {
				JSONObject  postObj = entryArr.getJSONObject(i);

				String check = postObj.getJSONObject("title").getString("$t");
				if(check.equals("thingyan")) {

					String content = postObj.getJSONObject("content").getString("$t");
					// Post content arrives as HTML, so Html.fromHtml turns entities back into
					// plain characters before JSON parsing; for example {&quot;song&quot;:[]}
					// becomes {"song":[]}.
					JSONObject msg = new JSONObject(
							Html.fromHtml(content).toString());
					JSONArray songArr = msg.getJSONArray("song");
					// Each song object needs both "songname" and "link"; a missing key throws
					// JSONException and stops parsing at that song.
					for(int j=0;j<songArr.length();j++) {

						PostItem item = new PostItem();
						item.songname = songArr.getJSONObject(j).getString("songname");
						item.link = songArr.getJSONObject(j).getString("link");
						posts.add(item);
					}
				}
			}
		}catch(JSONException e) {
			// malformed feed: keep whatever songs were read before the error
		}
		// The adapter is built even after a parse error, so the list shows whatever songs were
		// read, or no rows at all.
		adapter = new SongAdapter();
		lv.setAdapter(adapter);
	}

		public class SongAdapter extends BaseAdapter{

			public SongAdapter() {
				// Snapshot copy: later changes to posts do not show up in this adapter.
				list = new ArrayList<>();
				list.addAll(posts);
			}

			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public Object getItem(int i) {
				return list.get(i);
			}

			@Override
			public long getItemId(int i) {
				// Every row reports id 0, so rows are told apart only by position.
				return 0;
			}

			@Override
			public View getView(final int position, View view, final ViewGroup parent) {
				// Recycled row views are reused, and both listeners are set again on each bind so
				// they capture this row's position and title.
				if(view==null) {
					view = getLayoutInflater().inflate(R.layout.listitem, null);
				}
				TextView tv = view.findViewById(R.id.tv1);
				tv.setTypeface(typeface);
				tv.setText(list.get(position).songname);

				ImageButton btnPlay = view.findViewById(R.id.btnPlay);

				ImageButton btnDownload = view.findViewById(R.id.btnDownload);
				// Captured at bind time and used for the dialog text, the toast and the download
				// file name.
				final String title = list.get(position).songname;
				btnPlay.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// pd is replaced on every tap; start and stop dismiss whichever dialog pd
						// refers to when they run.
						pd = new ProgressDialog(OnlineActivity.this);

						// TimerTask runs off the main thread, so player and dialog calls are
						// posted back with runOnUiThread. Each task cancels its timer, which
						// ends the timer's thread.
						Timer t = new Timer(false);
						// While a song plays, the play button on any row stops it after 2000 ms
						// rather than switching songs; the toast appears at once, before the stop.
						if(status.equals("playing")) {
							pd.setMessage("Thanks for listening Myanmar Thingyan Song");
							pd.setCancelable(false);
							pd.show();
							t.schedule(new TimerTask() {
								public void run() {
									t.cancel();
									OnlineActivity.this.runOnUiThread(()->stop());
								}
							}, 2000);

							Toast.makeText(OnlineActivity.this, "Song is stopped",Toast.LENGTH_LONG).show();
						} else {
							if(status.equals("stop")) {
								pd.setMessage("Loding...."+title);
								pd.setCancelable(false);
								pd.show();
								t.schedule(new TimerTask() {
									public void run() {
										t.cancel();
										// The link is read when the timer fires, 1 s after the tap, and
										// the stream is prepared here, off the UI thread.
										final String link = list.get(position).link;
										final MediaPlayer player = MediaPlayer.create(OnlineActivity.this, Uri.parse(link));
										OnlineActivity.this.runOnUiThread(new Runnable() {
											public void run() {
												start(player, title);
											}
										});
									}
								}, 1000);
							}
						}
					}
				});

				btnDownload.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// Shows a loaded ad if one is held; otherwise it only starts a load, so
						// the first download tap shows no ad and a later tap can.
						showInterstitial();
						File dest = new File(Environment.getExternalStorageDirectory()+"/Download");

						if(!dest.exists())
							dest.mkdirs();

						// getName keeps only the last path segment of the title, so a song named
						// "a/b" is saved as b.mp3 directly inside Download.
						File destFile = new File(dest, new File(title+".mp3").getName());
						final String link = list.get(position).link;
						Uri down_uri = Uri.parse(link);
						// Kept in the field so savesong can enqueue it even when it runs later
						// from the permission callback.
						req = new Request(down_uri);
						req.setDestinationUri(Uri.fromFile(destFile));
						req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

						if(ContextCompat.checkSelfPermission(OnlineActivity.this,
								Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
								&& ContextCompat.checkSelfPermission(OnlineActivity.this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED )
							savesong();
						else
							ActivityCompat.requestPermissions(OnlineActivity.this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
									Manifest.permission.WRITE_EXTERNAL_STORAGE},storageRequestCode);
					}
				});
				return view;
			}
	}

	/**
	 * MediaPlayer.create returns null if the URL can't be prepared; the exception from start() is
	 * then shown as a toast, the dialog is dismissed, and status stays "stop". The previous
	 * player is released first.
	 */
	private void start(MediaPlayer player,String title) {
		if(mp != null)
			mp.release();
		mp = player;
		try{
			mp.start();
			pd.dismiss();
			status = "playing";
			Toast.makeText(this, "Playing "+title, Toast.LENGTH_LONG).show();
		}catch(Exception e){
			pd.dismiss();
			Toast.makeText(getApplicationContext(), e.toString(),Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Called only while status is "playing", so mp and pd were already set by a play tap. The
	 * stopped player is released.
	 */
	public void stop() {
		mp.stop();
		mp.release();
		pd.dismiss();
		status = "stop";
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if(requestCode==storageRequestCode) {
			// Both permissions must be granted; the download then proceeds with the request built
			// by the tap that triggered this dialog.
			if(grantResults.length==2 && grantResults[0]==PackageManager.PERMISSION_GRANTED &&
					grantResults[1]==PackageManager.PERMISSION_GRANTED) {
				savesong();
			} else {
				// The rationale check is false once the user has chosen not to be asked again, so
				// the second toast points to the phone's settings.
				if(ActivityCompat.shouldShowRequestPermissionRationale(OnlineActivity.this,
						Manifest.permission.READ_EXTERNAL_STORAGE) ||
						ActivityCompat.shouldShowRequestPermissionRationale(OnlineActivity.this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					Toast.makeText(OnlineActivity.this, "Storage Permission is need",Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(OnlineActivity.this,"Allow Stroge Permissin in Phone Setting", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	public void savesong() {

		try {
			dm = (DownloadManager)OnlineActivity.this.getSystemService(DOWNLOAD_SERVICE);
			// The returned download id is not kept; any exception from the service or the enqueue
			// is shown as a toast.
			dm.enqueue(req);
			Toast.makeText(OnlineActivity.this, "Download Started",Toast.LENGTH_LONG).show();
		} catch(Exception e) {
			Toast.makeText(OnlineActivity.this, "Download Failed: "+e.toString(), Toast.LENGTH_LONG).show();
		}
	}

	public void DataAlert()
	{

		AlertDialog.Builder ob=new AlertDialog.Builder(this);
		ob.setTitle("No Internet");
		ob.setMessage("Please turn on mobile data or wifi.");
		// Back or an outside touch dismisses only the dialog and leaves the activity open with no
		// list; OK also finishes the activity.
		ob.setCancelable(true);
		ob.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				finish();
			}
		});

		AlertDialog d=ob.create();
		d.show();
	}

	private AdView mAdView;

	/**
	 * Loading is asynchronous; mInterstitialAd is set only in onAdLoaded, and it is called only
	 * through reloadInterstitialAd.
	 */
	public void loadInterstitialAd() {
		AdRequest adRequest = new AdRequest.Builder().build();

		InterstitialAd.load(this,getString(R.string.interstitial_ad_unit_id), adRequest,
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
						mInterstitialAd = interstitialAd;

						mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
							@Override
							public void onAdDismissedFullScreenContent() {
								mInterstitialAd = null;
							}

							@Override
							public void onAdFailedToShowFullScreenContent(AdError adError) {
								mInterstitialAd = null;
							}

							@Override
							public void onAdShowedFullScreenContent() {
							}
						});

					}

					@Override
					public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {

						mInterstitialAd = null;
					}
				});
	}

	private void showInterstitial() {
		if (mInterstitialAd != null) {
			mInterstitialAd.show(this);
		} else {
			reloadInterstitialAd();
		}
	}

	private void reloadInterstitialAd() {
		// Starts a load only when no ad is held, so an ad that is already loaded is not replaced.
		if (mInterstitialAd == null) {
			loadInterstitialAd();
		}
	}

	@Override
	public void onBackPressed() {

		// The player is stopped and released only while playing; in the stopped state it is left
		// as it is.
		if(status.equals("playing")) {
			mp.stop();
			mp.release();
		}

		this.finish();
		super.onBackPressed();
	}
}
