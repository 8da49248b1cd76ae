/*
 * Draws the waveform as bars mirrored above and below a horizontal center line, one sampled byte
 * per bar. The center line has its own paint, which is matched to the base color on each draw, and
 * density sets the bar count and, through setDensity, the gap.
 */
package nnl.aide.mediaplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

public class LineBarVisualizer extends BaseVisualizer{
	private float density;
	private Paint middleLine;
	private int gap ;

	public LineBarVisualizer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public LineBarVisualizer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineBarVisualizer(Context context) {
		super(context);
	}
	
	@Override
	protected void init() {
		density = 50;
		gap = 4;
		middleLine = new Paint();
		middleLine.setColor(Color.BLUE);
	}

	public void setDensity(float density) {
		final float max = 256;
		final float min = 10;
		// The gap is chosen from the density stored before this call, not from the argument; above
		// 256 the value becomes 250 with no gap, and 10 or less becomes 10.
		if(this.density > 180) {
			this.middleLine.setStrokeWidth(1);
			gap = 1;
		} else gap = 4;
		
		this.density = density;
		if(density > max) {
			this.density = max - 6;
			gap = 0;
		} else if(density <= min) this.density = min;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(middleLine.getColor() != color) {
			middleLine.setColor(color);
		}
		if(bytes != null) {
			float barWidth = getWidth() / density;
			float div = bytes.length / density;
			canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, middleLine);
			paint.setStrokeWidth(barWidth - gap);
			
			for(int i = 0; i < density; ++i) {
				int bytePosition = (int)Math.ceil(i * div);
				
				// Both ends sit (128 - |b|) * (height / 2) / 128 from the center: with height 400,
				// byte 0 gives 200, so the bar spans the full height, and -128 gives no bar.
				int topUp  = canvas.getHeight() / 2 + ((128 - Math.abs(bytes[bytePosition])) * (canvas.getHeight() / 2) / 128);
				int topDown = canvas.getHeight() / 2 - ((128 - Math.abs(bytes[bytePosition])) * (canvas.getHeight() / 2) / 128);
				
				float x = i * barWidth + barWidth / 2;
				canvas.drawLine(x, topDown, x, canvas.getHeight() / 2, paint);
				canvas.drawLine(x, topUp, x, canvas.getHeight() / 2, paint);
			}
			super.onDraw(canvas);
		}
	}
}
