/*
 * Robolectric tests of the waveform visualizers. capture lays a view out at 1000 x 128, attaches a
 * player and feeds one 1024-byte waveform whose first half is -128 and second half 0, and draw
 * replays the view onto a Canvas that only records line calls. Each line's end points and stroke
 * width are then checked against the sample values and the density setting.
 */
package nnl.aide.mediaplayer;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VisualizerTest {
	static final int WIDTH = 1000, HEIGHT = 128;

	/** Records the lines drawn on it: startX, startY, stopX, stopY, stroke width. */
	static class Lines extends Canvas {
		final List<float[]> lines = new ArrayList<>();

		@Override
		public int getHeight() {
			return HEIGHT;
		}

		@Override
		public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
			// Keeps the paint's stroke width with each line, since bar thickness is one of the
			// checked values.
			lines.add(new float[] {startX, startY, stopX, stopY, paint.getStrokeWidth()});
		}
	}

	/** A player's waveform, silence (-128) in its first half and 0 in its second, reaches the view. */
	static <V extends BaseVisualizer> V capture(V view) {
		view.layout(0, 0, WIDTH, HEIGHT);
		view.setPlayer(new MediaPlayer());
		ShadowVisualizer capture = Shadow.extract(view.getVisualizer());
		capture.setSource(new ShadowVisualizer.VisualizerSource() {
			@Override
			public int getWaveForm(byte[] waveform) {
				Arrays.fill(waveform, 0, waveform.length / 2, (byte) -128);
				Arrays.fill(waveform, waveform.length / 2, waveform.length, (byte) 0);
				return Visualizer.SUCCESS;
			}
		});
		capture.triggerDataCapture();
		// The view keeps the full 1024-byte waveform.
		assertEquals(1024, view.bytes.length);
		return view;
	}

	static List<float[]> draw(BaseVisualizer view) {
		Lines canvas = new Lines();
		view.draw(canvas);
		return canvas.lines;
	}

	@Test
	public void barsRiseFromTheBottomAsTheSamplesSay() {
		BarVisualizer bars = capture(new BarVisualizer(RuntimeEnvironment.getApplication()));
		List<float[]> lines = draw(bars);
		assertEquals(50, lines.size());
		for (int i = 0; i < 50; i++) {
			// bar i reads sample ceil(i * 1024 / 50): from bar 25 on, the second half
			float top = i < 25 ? HEIGHT : 0;
			// 50 bars on 1000 px give 20 px slots, each bar drawn at its slot's centre, e.g. bar 3
			// at x = 70.
			assertEquals(i * 20 + 10, lines.get(i)[0], 0);
			assertEquals(HEIGHT, lines.get(i)[1], 0);
			// A -128 sample gives no height, so the top stays at the bottom (128); a 0 sample
			// reaches the top (0).
			assertEquals(top, lines.get(i)[3], 0);
			// The stroke is 16 px of each 20 px slot.
			assertEquals(16, lines.get(i)[4], 0);
		}
		bars.setDensity(300);
		// Density 300 is capped at 256 bars, and density 5 yields 10 bars.
		assertEquals(256, draw(bars).size());
		bars.setDensity(5);
		assertEquals(10, draw(bars).size());
	}

	@Test
	public void lineBarsMirrorAboutTheMiddleLine() {
		LineBarVisualizer bars = capture(new LineBarVisualizer(RuntimeEnvironment.getApplication()));
		List<float[]> lines = draw(bars);
		// One middle line, then a downward and an upward segment for each bar.
		assertEquals(1 + 2 * 50, lines.size());
		assertEquals(HEIGHT / 2, lines.get(0)[1], 0);
		for (int i = 0; i < 50; i++) {
			float[] down = lines.get(1 + 2 * i), up = lines.get(2 + 2 * i);
			assertEquals(i < 25 ? HEIGHT / 2 : 0, down[1], 0);
			assertEquals(i < 25 ? HEIGHT / 2 : HEIGHT, up[1], 0);
			assertEquals(16, down[4], 0);
		}
		bars.setDensity(300);
		lines = draw(bars);
		assertEquals(1 + 2 * 250, lines.size());
		// At 250 bars each slot is 4 px and the stroke fills it, WIDTH / 250.
		assertEquals(WIDTH / 250f, lines.get(1)[4], 0);
		bars.setDensity(5);
		assertEquals(1 + 2 * 10, draw(bars).size());
		// the gap follows the density from before the call: after 200, 1 px
		bars.setDensity(200);
		bars.setDensity(100);
		// With the 1 px gap left from density 200, 100 bars in 10 px slots draw 9 px strokes.
		assertEquals(9, draw(bars).get(1)[4], 0);
	}

	@Test
	public void blazingColorDrawsAColumnPerSample() {
		BlazingColorVisualizer columns = capture(new BlazingColorVisualizer(RuntimeEnvironment.getApplication()));
		List<float[]> lines = draw(columns);
		// 1024 samples give 1023 lines, the column for sample j drawn at x = j.
		assertEquals(1023, lines.size());
		// the gradient spans the laid-out height
		assertEquals(HEIGHT, (float) ReflectionHelpers.getField(columns.paint.getShader(), "mY1"), 0);
		for (int j = 0; j < 1023; j++) {
			assertEquals(j, lines.get(j)[0], 0);
			// Columns end at the bottom for the -128 half and at the top for the 0 half, switching
			// at 512.
			assertEquals(j < 512 ? HEIGHT : 0, lines.get(j)[3], 0);
		}
	}
}
