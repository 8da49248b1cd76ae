/*
 * Builds a scrolling panel of controls for the audio effects of one MediaPlayer session: equalizer
 * band sliders, bass boost and virtualizer strength sliders, a preset spinner and a reverb
 * spinner, stacked in that order in mainLayout. The slider and spinner listeners write their
 * values straight to the effect objects held in the fields, so the UI keeps no level state of its
 * own. The band rows live in equalizerLayout so that choosing a preset can rebuild just those rows
 * from the equalizer's new levels. update() moves only the equalizer to another player's session
 * and carries the band levels over through saveSettings and restoreSettings.
 */
package nnl.aide.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NNLEqualizer extends ScrollView{
	
	/**
	 * Created once by setupEqualizer or supplied through setEqualizer, and replaced only by
	 * update(); the band listeners read this field when they fire, so they follow a replacement.
	 */
	private Equalizer mEqualizer;
	private PresetReverb mPresetReverb;
	private BassBoost mBass;
	private Virtualizer mVirtualizer;
	
	/**
	 * Source of the audio session id that every effect is attached to.
	 */
	private MediaPlayer mPlayer;
	/**
	 * Sole child of the ScrollView; it is created once and holds every section.
	 */
	private LinearLayout mainLayout;
	private LinearLayout equalizerLayout;
	public NNLEqualizer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public NNLEqualizer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NNLEqualizer(Context context) {
		super(context);
	}
	
	/**
	 * setupEqualizer must run first: it creates mainLayout, and setupPreset reads mEqualizer. A
	 * later call keeps the existing Equalizer and rebuilds only the band rows; the other sections
	 * are appended again, on new effects once the previous ones are released.
	 */
	public void setPlayer(MediaPlayer player) {
		mPlayer = player;
		setupEqualizer();
		setupBassBoost();
		setupVirtualizer();
		setupPreset();
		setupReverb();
	}
	////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////// Equalizer ///////////////////////////////////////////
///////////////////////////////////////////////////////////////////////////////////////////
	private void setupEqualizer() {
		// equalizerLayout doubles as the first-run flag: on later calls the band rows are cleared
		// and rebuilt in place, so the section keeps its position above the others.
		if(equalizerLayout == null) {
			mainLayout = new LinearLayout(getContext());
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			addView(mainLayout);
			
			equalizerLayout = new LinearLayout(getContext());
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			equalizerLayout.setOrientation(LinearLayout.VERTICAL);
			mainLayout.addView(equalizerLayout, params);
		} else equalizerLayout.removeAllViews();
		
		
		// Created once with priority 0; a rebuild after a preset keeps this instance, so the new
		// rows show the levels the preset set.
		if(mEqualizer == null) {
			mEqualizer = new Equalizer(0, mPlayer.getAudioSessionId());
			mEqualizer.setEnabled(true);
		}
		
		TextView equalizersTxt = new TextView(getContext());
		equalizersTxt.setText("Equalizer:");
		equalizerLayout.addView(equalizersTxt);
		
		// Band levels are in millibels and are shown as whole dB by integer division: -1500 mB
		// shows as -15 dB.
		final short minEQ = mEqualizer.getBandLevelRange()[0];
		final short maxEQ = mEqualizer.getBandLevelRange()[1];
		final short bands = mEqualizer.getNumberOfBands();
		
		for(short i = 0; i < bands; ++i) {
			TextView frequencyHeaderTxt = new TextView(getContext());
			frequencyHeaderTxt.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			frequencyHeaderTxt.setGravity(Gravity.CENTER_HORIZONTAL);
			// The center frequency comes in milliHertz; e.g. 60000 shows as 60 Hz.
			frequencyHeaderTxt.setText(mEqualizer.getCenterFreq(i) / 1000 + " Hz");
			equalizerLayout.addView(frequencyHeaderTxt);
			
			int[] frange = mEqualizer.getBandFreqRange(i);
			Log.e("BandFreqRange："+i, "min;" + (frange[0] / 1000) + "Hz" + "  Max:" + (frange[1] / 1000) + "Hz");
			
			LinearLayout powerBarLayout = new LinearLayout(getContext());
			powerBarLayout.setOrientation(LinearLayout.HORIZONTAL);
			
			TextView minDbTxtView = new TextView(getContext());
			minDbTxtView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT));
			minDbTxtView.setText((minEQ / 100) + " dB");
			
			TextView maxDbTxtView = new TextView(getContext());
			maxDbTxtView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT));
			maxDbTxtView.setText((maxEQ / 100) + " dB");
			
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Weight 1 lets the slider take the width left between the min and max labels.
			layoutParam.weight = 1;
			SeekBar seekBar = new SeekBar(getContext());
			seekBar.setLayoutParams(layoutParam);
			// SeekBar progress starts at 0, so the slider is shifted by minEQ: a range of
			// -1500..1500 gives max 3000, and level 0 gives progress 1500.
			seekBar.setMax(maxEQ - minEQ);
			int c = mEqualizer.getBandLevel(i) - minEQ;
			Log.e("currentLevel："+i, "" + c);
			seekBar.setProgress(c);
			// Each listener keeps its own band index and the minimum, so it can add minEQ back to
			// the progress.
			seekBar.setOnSeekBarChangeListener(new BandLevelChangeListener(minEQ, i));
			
			powerBarLayout.addView(minDbTxtView);
			powerBarLayout.addView(seekBar);
			powerBarLayout.addView(maxDbTxtView);
			
			equalizerLayout.addView(powerBarLayout);
		}
	}
	
	/**
	 * Refilled on every setupPreset call; presetNames backs the spinner, so a spinner position
	 * equals a preset number.
	 */
	private List<Short> presetIndexes = new ArrayList<Short>();
	private List<String> presetNames = new ArrayList<String>();
	
	private void setupPreset() {
		TextView presetHeaderTxt = new TextView(getContext());
		presetHeaderTxt.setText("Presets:");
		// Appended to mainLayout, so the presets appear after the bass boost and virtualizer
		// sections that setPlayer adds earlier.
		mainLayout.addView(presetHeaderTxt);
		
		presetIndexes.clear();
		presetNames.clear();
		for(short i = 0; i < mEqualizer.getNumberOfPresets(); ++i) {
			presetIndexes.add(i);
			presetNames.add(mEqualizer.getPresetName(i));
		}
		
		Spinner spinnerPresets = new Spinner(getContext());
		ArrayAdapter<String> spinnerPresetsAdp = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, presetNames);
		spinnerPresets.setAdapter(spinnerPresetsAdp);
		spinnerPresets.setOnItemSelectedListener(new PresetSelectionListener());
		mainLayout.addView(spinnerPresets);
	}
	
	/**
	 * Shared by every preset spinner this view makes, and set to false after the first selection
	 * callback.
	 */
	private boolean firsttime = true;
	
	class PresetSelectionListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// Spinner reports its initial selection once it is laid out; skipping that first call
			// keeps preset 0 from overwriting the current band levels.
			if (!firsttime) {
				mEqualizer.usePreset((short) position);
				// Rebuilds only the band rows so the sliders move to the preset's levels; the
				// spinner itself stays in place.
				setupEqualizer();
			}
			else {
				firsttime = false;
			}
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////// Bass Boost ///////////////////////////////////////////
///////////////////////////////////////////////////////////////////////////////////////////
	private void setupBassBoost() {
		// Releases the previous effect before attaching a new one to the current session.
		if(mBass != null) mBass.release();
		mBass = new BassBoost(0, mPlayer.getAudioSessionId());
		
		// Without strength support, the effect is still created but left disabled and no slider is
		// shown.
		if(mBass.getStrengthSupported()) {
			mBass.setEnabled(true);
			
			TextView bassBoostHeaderTxt = new TextView(getContext());
			bassBoostHeaderTxt.setText("Bass boost:");
			mainLayout.addView(bassBoostHeaderTxt);
			
			SeekBar seekBar = new SeekBar(getContext());
			// The range 0..1000 matches the BassBoost strength scale, so progress is passed on
			// unchanged.
			seekBar.setMax(1000);
			seekBar.setProgress(0);
			
			seekBar.setOnSeekBarChangeListener(new BassBoostChangeListener());
			// Writes back the strength the effect reports, rounded to what the device supports;
			// the slider still starts at 0.
			mBass.setStrength(mBass.getRoundedStrength());
			mainLayout.addView(seekBar);
		}
	}
	
	class BassBoostChangeListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			mBass.setStrength((short) progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////// Virtualizer ///////////////////////////////////////////
///////////////////////////////////////////////////////////////////////////////////////////
	private void setupVirtualizer() {
		// Same pattern as the bass boost: release, recreate on the current session, and show a
		// 0..1000 slider only when strength is supported.
		if(mVirtualizer != null) mVirtualizer.release();
		mVirtualizer = new Virtualizer(0, mPlayer.getAudioSessionId());
		if(mVirtualizer.getStrengthSupported()) {
			mVirtualizer.setEnabled(true);
			
			TextView virtualizerHeaderTxt = new TextView(getContext());
			virtualizerHeaderTxt.setText("Virtualizer:");
			mainLayout.addView(virtualizerHeaderTxt);
			
			SeekBar seekBar = new SeekBar(getContext());
			seekBar.setMax(1000);
			seekBar.setProgress(0);
			seekBar.setOnSeekBarChangeListener(new VirtualizerChangeListener());
			mVirtualizer.setStrength(mVirtualizer.getRoundedStrength());
			mainLayout.addView(seekBar);
		}
	}
	
	class VirtualizerChangeListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			mVirtualizer.setStrength((short)progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}
		
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////// Reverb ///////////////////////////////////////////
///////////////////////////////////////////////////////////////////////////////////////////
	private void setupReverb() {
		if(mPresetReverb != null) mPresetReverb.release();
		// Created enabled, so the reverb applies before any selection; the spinner's first
		// callback then selects position 0.
		mPresetReverb = new PresetReverb(0, mPlayer.getAudioSessionId());
		mPresetReverb.setEnabled(true);
		
		TextView reverbHeaderTxt = new TextView(getContext());
		reverbHeaderTxt.setText("Reverb:");
		mainLayout.addView(reverbHeaderTxt);
		
		List<String> listReverb = new ArrayList<String>();
		// The order follows the PresetReverb preset constants, from PRESET_NONE at 0 to
		// PRESET_PLATE at 6, so a spinner position is passed to setPreset as is.
		listReverb.add("None");
		listReverb.add("SmallRoom");
		listReverb.add("MediumRoom");
		listReverb.add("LargeRoom");
		listReverb.add("MediumHall");
		listReverb.add("LargeHall");
		listReverb.add("Plate");
		
		Spinner spinnerReverb = new Spinner(getContext());
		ArrayAdapter<String> spinnerReverbAdp = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, listReverb);
		spinnerReverb.setAdapter(spinnerReverbAdp);
		
		spinnerReverb.setOnItemSelectedListener(new ReverbSelectionListener());
		mainLayout.addView(spinnerReverb);
	}
	
	class ReverbSelectionListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			mPresetReverb.setPreset((short) position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	}
	
////////////////////////////////////////////////////////////////////////////////////////////
///////////////////////////////////// Other ///////////////////////////////////////////
///////////////////////////////////////////////////////////////////////////////////////////
	class BandLevelChangeListener implements SeekBar.OnSeekBarChangeListener {
		private final short minLevel;
		private final short band;
		
		BandLevelChangeListener(short minLevel, short band) {
			this.minLevel = minLevel;
			this.band = band;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			Log.e("onProgressChanged", "" + (short) (minLevel + progress));
			// Example: minLevel -1500 and progress 1500 set the band to 0 mB; the sum stays within
			// the band range, so the short cast keeps it unchanged.
			mEqualizer.setBandLevel(band, (short) (minLevel + progress));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}
		
	}
	
	public Equalizer getEqualizer()
	{
	    return mEqualizer;
	}
	
	private Equalizer.Settings settings;
	
	public void saveSettings()
	{
	    // Takes a snapshot of the current equalizer state; restoreSettings needs this to have run
	    // first.
	    settings = mEqualizer.getProperties();
	}

	public void restoreSettings()
	{
	    // Only band levels are applied from the snapshot, by band index, on the current
	    // mEqualizer.
	    short[] bands = settings.bandLevels;
	    
	    for (short i = 0; i < bands.length; i++)
	    {
	        mEqualizer.setBandLevel(i, bands[i]);
	    }
	}
	
	public void setEqualizer(Equalizer equalizer) {
		// setupEqualizer creates an equalizer only when this field is null, so one set here before
		// setPlayer is used in its place.
		mEqualizer = equalizer;
	}
	
	public synchronized void update(MediaPlayer player)
	{
	    // Only the equalizer moves to the new session; bass boost, virtualizer and reverb stay on
	    // the effects setPlayer made, and no views are rebuilt.
	    mPlayer = player;
	    
	    saveSettings();
	    
	    // The order matters: levels are saved from the old equalizer before it is released, and
	    // restored only after the new one is enabled.
	    mEqualizer.release();
	    mEqualizer = new Equalizer(0, mPlayer.getAudioSessionId());
	    
	    mEqualizer.setEnabled(true);
	    
	    restoreSettings();
	}
}
