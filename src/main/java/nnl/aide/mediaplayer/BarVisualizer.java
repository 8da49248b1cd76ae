/*
 * Draws the latest waveform capture as a row of evenly spaced vertical bars rising from the bottom
 * edge, sampling one byte per bar; density sets the bar count and gap the empty pixels between
 * bars.
 */
package nnl.aide.mediaplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

public class BarVisualizer extends BaseVisualizer{
	/**
	 * These fields have no initializers because init() runs from the superclass constructor, and a
	 * field initializer would run afterwards and overwrite the values it set.
	 */
	private float density;
	private int gap ;

	public BarVisualizer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public BarVisualizer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BarVisualizer(Context context) {
		super(context);
	}
	
	@Override
	protected void init() {
		density = 50;
		gap = 4;
		paint.setStyle(Paint.Style.FILL);
	}
	
	public void setDensity(float density) {
		final float max = 256;
		final float min = 10;
		this.density = density;
		if(density > max)this.density = max;
		else if(density < min) this.density = min;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(bytes != null) {
			// Example: width 1000 and density 50 give 20 px bars, drawn 16 px thick; with 1024
			// bytes, div is 20.48, so bar 49 reads byte ceil(1003.52) = 1004.
			float barWidth = getWidth() / density;
			float div = bytes.length / density;
			
			paint.setStrokeWidth(barWidth - gap);
			
			for(int i = 0; i < density; ++i) {
				int bytePosition = (int)Math.ceil(i * div);
				
				// The cast wraps |b| + 128 to |b| - 128, so top works out to |b| * height / 128:
				// byte 0 gives top 0 (a full bar) and -128 gives top = height (no bar).
				int top = canvas.getHeight() + ((byte)(Math.abs(bytes[bytePosition]) + 128) * canvas.getHeight() / 128);
				
				float x = i * barWidth + barWidth / 2;
				canvas.drawLine(x, canvas.getHeight(), x, top, paint);
			}
			super.onDraw(canvas);
		}
	}
}
