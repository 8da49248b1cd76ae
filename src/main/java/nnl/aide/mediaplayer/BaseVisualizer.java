/*
 * Attaches an android.media.audiofx.Visualizer to an audio session and receives its waveform
 * captures through an inner listener, which stores the latest array in bytes and calls
 * invalidate() so the subclass onDraw paints it. Each constructor creates paint before calling the
 * subclass init(), so subclasses can configure paint there. setColor updates both the color field
 * and paint.
 */
package nnl.aide.mediaplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

public  abstract class BaseVisualizer extends View{
	protected Visualizer visualizer;
	protected byte[] bytes;
	protected Paint paint;
	protected int color = Color.BLUE;

	public BaseVisualizer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
		init();
	}

	public BaseVisualizer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
		init();
	}

	public BaseVisualizer(Context context) {
		super(context);
		init(null);
		init();
	}
	
	private void init(AttributeSet attrs)
	{
		paint = new Paint();
	}
	
	protected abstract void init();
	
	public void setColor(int color) {
		this.color = color;
		paint.setColor(color);
	}
	
	@Deprecated
	public void setPlayer(MediaPlayer player) {
		setPlayer(player.getAudioSessionId());
	}
	
	public void setPlayer(int sessionId) {
		// Each call releases the previous Visualizer and creates a new one. release() needs
		// setPlayer first.
		if (visualizer != null) {
			visualizer.release();
		}
		visualizer = new Visualizer(sessionId);
		// Uses the largest capture size the device allows and half the maximum capture rate, and
		// requests waveform data but not FFT data.
		visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
		visualizer.setDataCaptureListener(new WaveformCaptureListener(), Visualizer.getMaxCaptureRate() / 2, true, false);
		visualizer.setEnabled(true);
	}
	
	public void release() {
		visualizer.release();
	}
	
	public Visualizer getVisualizer() {
		return visualizer;
	}
	
	class WaveformCaptureListener implements Visualizer.OnDataCaptureListener {

		@Override
		public void onWaveFormDataCapture(Visualizer v, byte[] bytes, int samplingRate) {
			// Each capture replaces the array that onDraw reads, and invalidate() schedules the
			// redraw that uses it.
			BaseVisualizer.this.bytes = bytes;
			invalidate();
		}

		@Override
		public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {}
	}
	
}
