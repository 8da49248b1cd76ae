/*
 * Robolectric tests of the NNLEqualizer panel. Each test shows the panel in a bare activity and
 * attaches a MediaPlayer, after which the panel holds an Equalizer for that player and has built
 * its rows. The helpers find views by position: the panel's first child is a vertical layout whose
 * first child holds the band rows, followed by header and control pairs. Band seek bars are offset
 * so that the middle of the bar means 0 mB.
 */
package nnl.aide.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioEffect;

@RunWith(RobolectricTestRunner.class)
public class NNLEqualizerTest {
	NNLEqualizer panel;
	MediaPlayer player = new MediaPlayer();

	@Before
	public void showPanel() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		panel = new NNLEqualizer(activity);
		activity.setContentView(panel);
		panel.setPlayer(player);
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	LinearLayout main() {
		return (LinearLayout) panel.getChildAt(0);
	}

	/** Band rows follow the "Equalizer:" header: a frequency header, then min label, seek bar, max label. */
	ViewGroup bandRow(int band) {
		// Child 0 is the header and each band takes two children, a frequency label and then the
		// row, so band b's row is at 2 + 2b; band 0 is at 2, band 4 at 10.
		return (ViewGroup) ((ViewGroup) main().getChildAt(0)).getChildAt(2 + 2 * band);
	}

	SeekBar bandBar(int band) {
		return (SeekBar) bandRow(band).getChildAt(1);
	}

	static String text(Object view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void setPlayerBuildsTheWholePanel() {
		ViewGroup bands = (ViewGroup) main().getChildAt(0);
		assertEquals("Equalizer:", text(bands.getChildAt(0)));
		// Five bands: one header plus a label and a row for each band.
		assertEquals(1 + 2 * 5, bands.getChildCount());
		assertEquals("60 Hz", text(bands.getChildAt(1)));
		assertEquals("-15 dB", text(bandRow(0).getChildAt(0)));
		assertEquals("15 dB", text(bandRow(0).getChildAt(2)));
		// The bar spans -1500 to 1500 mB, shown as -15 and 15 dB, so progress 1500 stands for 0.
		assertEquals(3000, bandBar(0).getMax());
		assertEquals(1500, bandBar(0).getProgress());
		String[] headers = {"Bass boost:", "Virtualizer:", "Presets:", "Reverb:"};
		for (int i = 0; i < headers.length; i++) {
			assertEquals(headers[i], text(main().getChildAt(1 + 2 * i)));
		}
	}

	@Test
	public void aBandSeekBarSetsThatBandsLevel() {
		bandBar(2).setProgress(2100);
		// Progress 2100 minus the 1500 offset gives 600 mB on band 2 alone.
		assertEquals(600, panel.getEqualizer().getBandLevel((short) 2));
		assertEquals(0, panel.getEqualizer().getBandLevel((short) 1));
	}

	@Test
	public void aPresetChosenAfterTheFirstSelectionIsAppliedAndTheRowsRebuilt() {
		// the spinner's first report, at layout, applied nothing
		assertEquals(0, panel.getEqualizer().getBandLevel((short) 0));
		// Headers sit at 1, 3, 5 and 7 with their controls after them, so the preset spinner is
		// child 6.
		Spinner presets = (Spinner) main().getChildAt(6);
		assertEquals("Bass", presets.getItemAtPosition(1));
		SeekBar before = bandBar(0);
		// Choosing preset 1 sets band 0 to 600 mB and replaces the band rows, whose new bar shows
		// 600 + 1500 = 2100.
		presets.setSelection(1);
		idle();
		assertEquals(1, panel.getEqualizer().getCurrentPreset());
		assertEquals(600, panel.getEqualizer().getBandLevel((short) 0));
		assertNotSame(before, bandBar(0));
		assertEquals(2100, bandBar(0).getProgress());
	}

	@Test
	public void aSecondSetPlayerListsEachPresetOnce() {
		panel.setPlayer(player);
		idle();
		// After a second setPlayer the preset spinner checked is child 14, and its 4 entries show
		// each preset listed once.
		Spinner presets = (Spinner) main().getChildAt(14);
		assertEquals(4, presets.getCount());
	}

	@Test
	public void theReverbSpinnerSetsThePreset() {
		Spinner reverbs = (Spinner) main().getChildAt(8);
		// The spinner position is used as the PresetReverb preset number.
		reverbs.setSelection(PresetReverb.PRESET_LARGEHALL);
		idle();
		// Checks every PresetReverb that Robolectric has created.
		for (AudioEffect effect : ShadowAudioEffect.getAudioEffects()) {
			if (effect instanceof PresetReverb) {
				assertEquals(PresetReverb.PRESET_LARGEHALL, ((PresetReverb) effect).getPreset());
			}
		}
	}

	@Test
	public void updateMovesToANewEqualizerKeepingTheBandLevels() {
		bandBar(4).setProgress(500);
		Equalizer old = panel.getEqualizer();
		// Progress 500 is 500 - 1500 = -1000 mB; update carries that level to an equalizer on the
		// new player and releases the old one, which then throws.
		panel.update(new MediaPlayer());
		assertNotSame(old, panel.getEqualizer());
		assertEquals(-1000, panel.getEqualizer().getBandLevel((short) 4));
		assertThrows(IllegalStateException.class, () -> old.getBandLevel((short) 4));
	}
}
