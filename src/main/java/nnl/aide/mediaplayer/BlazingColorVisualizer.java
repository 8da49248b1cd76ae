/*
 * Paints each waveform byte as a one-pixel-spaced vertical line at its index, filled with a
 * vertical blue-to-green gradient that mirrors beyond the view height.
 */
package nnl.aide.mediaplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

public class BlazingColorVisualizer extends BaseVisualizer{
	private Shader shader;

	public BlazingColorVisualizer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public BlazingColorVisualizer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BlazingColorVisualizer(Context context) {
		super(context);
	}
	
	@Override
	protected void init() {
		shader = new LinearGradient(0, 0, 0, getHeight(), Color.BLUE, Color.GREEN, Shader.TileMode.MIRROR);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The height is 0 when the constructor runs init(), so the gradient is made again to span
		// the view.
		init();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(bytes != null) {
			// Set on every draw because init() may have replaced the shader after a resize.
			paint.setShader(shader);
			
			// Lines cover x = 0 to bytes.length - 2 whatever the view width, e.g. 1023 lines for a
			// 1024-byte capture; each line's top follows the same |b| * height / 128 rule as
			// BarVisualizer.
			for(int i = 0, j = 0; j < bytes.length - 1 && i < bytes.length; ++j, ++i) {
				int bytePosition = i;
				
				int top = canvas.getHeight() + ((byte)(Math.abs(bytes[bytePosition]) + 128) * canvas.getHeight() / 128);
				
				canvas.drawLine(j, getHeight(), j, top, paint);
			}
			super.onDraw(canvas);
		}
	}
	
}
