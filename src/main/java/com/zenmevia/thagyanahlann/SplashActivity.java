/*
 * Shows a rotating splash image and, after three seconds, opens MainActivity if audio recording
 * and audio-settings permissions are held. Otherwise it asks for both, and its result handler
 * opens MainActivity when both are granted or shows a toast when either is denied.
 */
package com.zenmevia.thagyanahlann;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity {

	ImageView iv;
	/**
	 * Has the same value as OnlineActivity's code, but each activity only handles results for its
	 * own requests.
	 */
	final int audioRequestCode = 123;
	Timer t;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash);

		ActionBar bar = getSupportActionBar();
		bar.hide();
		iv = findViewById(R.id.splashImageView1);

		// Rotates 0 to 180 degrees about the image centre in 800 ms; a repeat count of 100 gives
		// 101 runs, about 80.8 s in all.
		RotateAnimation ra = new RotateAnimation(0,180,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		ra.setDuration(800);
		ra.setRepeatCount(100);
		ra.setInterpolator(new LinearInterpolator());
		iv.startAnimation(ra);

		// The timer thread can't touch views, so request() is posted to the UI thread after 3000
		// ms. The timer is cancelled at destroy, which ends its thread.
		t = new Timer(false);
		t.schedule(new TimerTask() {
			public void run() {
				SplashActivity.this.runOnUiThread(()->request());
			}
		},3000);
	}

	/**
	 * Called only once, from the timer task; both permissions are checked, and if either one is
	 * missing both are requested.
	 */
	public void request() {

		if((ContextCompat.checkSelfPermission(SplashActivity.this,Manifest.permission.RECORD_AUDIO)
				==PackageManager.PERMISSION_GRANTED) &&
						(ContextCompat.checkSelfPermission(SplashActivity.this,
				Manifest.permission.MODIFY_AUDIO_SETTINGS)==PackageManager.PERMISSION_GRANTED)) {
			startActivity(new Intent(this, MainActivity.class));
			// Finishing removes the splash from the back stack, and its onDestroy cancels the
			// timer.
			finish();
		}
		else {
			ActivityCompat.requestPermissions(SplashActivity.this,new String[]{Manifest.permission.RECORD_AUDIO,
							Manifest.permission.MODIFY_AUDIO_SETTINGS},audioRequestCode);
		}
	}
	@Override
	protected void onDestroy() {
		t.cancel();
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if(requestCode==audioRequestCode) {
			// Both results must be granted; any other outcome, including an empty array from an
			// interrupted request, falls through to the toasts.
			if(grantResults.length==2 && grantResults[0]==PackageManager.PERMISSION_GRANTED &&
					grantResults[1]==PackageManager.PERMISSION_GRANTED) {
				startActivity(new Intent(this,MainActivity.class));
				finish();
			} else {
				// After a denial the splash stays open, and nothing in this class calls request()
				// again; the first toast is used while a rationale may still be shown, and the
				// second one otherwise.
				if(ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this,
						Manifest.permission.RECORD_AUDIO) ||
						ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this,
								Manifest.permission.MODIFY_AUDIO_SETTINGS)) {
					Toast.makeText(SplashActivity.this, "Permission \u101c\u102d\u102f\u1015\u102b\u1010\u101a\u103a\u104b",Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(SplashActivity.this,"Permission \u1000\u102d\u102f Settings \u1019\u103e\u102c \u1001\u103d\u1004\u1037\u103a\u1015\u103c\u102f\u1015\u1031\u1038\u1015\u102b\u104b", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

}
