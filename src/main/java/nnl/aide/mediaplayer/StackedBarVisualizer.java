/*
 * Draws a mirrored LED-style bar meter from the FFT data that an android Visualizer captures for
 * an audio session. setPlayer attaches a Visualizer whose listener passes each FFT capture to
 * updateVisualizer, which turns bin magnitudes into per-bar levels in mData and calls invalidate.
 * onDraw then paints each bar through drawCylinder, using the stroke sizes and gaps that onLayout
 * derives from the view size. Until onLayout has run, those sizes are zero, so drawn segments have
 * no length.
 */
package nnl.aide.mediaplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

public class StackedBarVisualizer extends View {
	protected static final int CYLINDER_NUM = 26;       /* 柱の数 */
	protected static final int MAX_LEVEL    = 30;       /* 由底向上のLEDランプ数 */

	// 基準サイズ：横长470×縦长360
	// LED形の规格
    private final int DN_W = 470, DN_H = 360;
    /**
     * Segment length 15 and width 5 are measured against the base size above and are scaled by
     * onLayout.
     */
    private final int DN_SL = 15, DN_SW = 5;

    /**
     * hgap and vgap are in pixels; levelStep is the FFT magnitude that makes up one level.
     */
    private int hgap = 0, vgap = 0, levelStep = 0;
    private float strokeLength = 0, strokeWidth = 0;  /* 笔画长さ，ライン線長，laser长/幅 */
	
	private int foreColor = 0xff00ff00;    /* 前景色，laser色 */
	private int backColor = 0xff000000;	   /* 背景色 */

	protected Paint mPaint = null;
	/**
	 * Holds one level per bar, always between 0 and 18, because updateVisualizer divides a
	 * magnitude of at most 128 by levelStep 7.
	 */
	protected byte[] mData = new byte[CYLINDER_NUM];  /* 各柱のレベル */
	boolean mDataEn = true;			/* FFTデータ表示の可否フラグ */

	public StackedBarVisualizer(Context context) {
		super(context);
		init();
	}

	public StackedBarVisualizer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public StackedBarVisualizer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(foreColor);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		levelStep = 7;	// FFT値を1レベルに換算する幅
	}

    // ********************************************************************
    // 名    称：setColor
    // 机    能：前景色設定
    // 入    力：aColor ; 色データ
    // 出    力：なし
	// ********************************************************************
	public void setColor(int aColor) {
		foreColor = aColor; mPaint.setColor(foreColor); return;
	}

    // ********************************************************************
    // 名    称：setBackColor
    // 机    能：背景色設定
    // 入    力：aColor ; 色データ
    // 出    力：なし
	// ********************************************************************
	public void setBackColor(int aColor) {
		// onDraw uses backColor for the fill, and drawCylinder resets the paint to foreColor
		// before every segment.
		backColor = aColor; mPaint.setColor(backColor); return;
	}

    // ********************************************************************
    // 名    称：onLayout
    // 机    能：表示サイズに合わせて線幅・線長・間隔を再计算する
    // 入    力：changed, left, top, right, bottom ; レイアウト情報
    // 出    力：なし
	// ********************************************************************
	@Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int w = right - left;
        int h = bottom - top;
        
        // Example: a 940×720 view gives strokeWidth 10, strokeLength 30, hgap (940−780)/27 = 5 by
        // integer division, and vgap 720/32 = 22.
        strokeWidth = DN_SW * ((float)h/DN_H);
        strokeLength = DN_SL * ((float)w/DN_W);
        hgap = ((int)(w - (strokeLength * CYLINDER_NUM))) / (CYLINDER_NUM+1);
        vgap = (h / 32);
        mPaint.setStrokeWidth(strokeWidth);
	}

    // ********************************************************************
    // 名    称：drawCylinder
    // 机    能：中央から上へ積み、下には薄く映り込みを描画
    // 入    力：canvas ; 描画先
    //         ：x ; X方向の开始位置
    //         ：drawY ; 描画亮靛数 (縦积み数)
    // 出    力：なし
	// ********************************************************************
	protected void drawCylinder(Canvas canvas, float x, byte drawY) {
        float vline_s, vline_e;
		// A silent bar still shows one segment, so every bar keeps a visible base.
		if (0 == drawY) {
			drawY = 1;
		}
		for (int i = 0 ; i < drawY; i++) {
        	// Segment i sits (i+1)·vgap above the vertical centre, and its reflection sits the
        	// same distance below it.
        	vline_s = getHeight()/2 - (i * vgap) - vgap;
        	vline_e = getHeight()/2 + (i * vgap) + vgap;
        	mPaint.setColor(foreColor);
        	canvas.drawLine(x, vline_s, x + strokeLength, vline_s, mPaint);
        	// Only the first seven segments are reflected. setColor restores full opacity before
        	// setAlpha fades them, from 100 at i=0 down to 4 at i=6.
        	if ((i <= 6) && (drawY>0)) {
        		mPaint.setColor(foreColor);
        		mPaint.setAlpha(100 - i * 16);
        		canvas.drawLine(x, vline_e, x + strokeLength, vline_e, mPaint);
        	}
		}
	}

    // ********************************************************************
    // 名    称：onDraw
    // 机    能：背景と全ての柱を描画
    // 入    力：canvas ; 描画先
    // 出    力：なし
	// ********************************************************************
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(backColor);

        // 左側：mData[0]〜[8]，右側：mData[25]〜[8]を逆順に配置
		for (int i = 0; i < 9; i++) {
			// Slot n has x = n·(strokeLength+hgap) + strokeWidth/2 + hgap.
			drawCylinder(canvas, (i * (strokeLength + hgap)) + (strokeWidth/2) + hgap, mData[i]);
		}
		// j runs from 26 down to 9 while i runs from −4 to 13, so slots 9 to 26 get mData[25] down
		// to mData[8]. mData[8] therefore appears in both slot 8 and slot 26.
		for (int i = -4, j = CYLINDER_NUM; j >= 9; j--) {
			drawCylinder(canvas, ((i + 13) * (strokeLength + hgap)) + (strokeWidth/2) + hgap, mData[j-1]);
			i++;
		}
	}

    // ********************************************************************
    // 名    称：updateVisualizer
    // 机    能：FFTデータから各柱のレベルを更新
    // 入    力：waveform ; FFTデータ
    // 出    力：なし
	// ********************************************************************
    private void updateVisualizer(byte[] waveform) {
        byte[] fftBytes = new byte[waveform.length/2+1];
        if (mDataEn) {
            // In the Visualizer FFT layout, bytes 0 and 1 are the real parts of the DC and Nyquist
            // bins, and every later pair is one bin's real and imaginary parts.
            fftBytes[0] = (byte) Math.abs(waveform[1]);
	        for (int i = 2, j = 1; i < waveform.length; ) {
	        	// The magnitude is cast to byte, so values above 127 wrap negative. The later
	        	// Math.abs brings them back into 0..128.
	        	fftBytes[j] = (byte) Math.hypot(waveform[i], waveform[i + 1]);
        	    i += 2;
        	    j++;
	        }
        }
        else {
	        // Zeroing the bins makes every bar fall by one level per capture instead of jumping to
	        // zero.
	        for (int i = 0; i < CYLINDER_NUM; i++) {
	        	fftBytes[i] = 0;	/* All Off. */
	        }
        }

		byte tmp; int i;
	    for (i = 0; i < CYLINDER_NUM; i++) {
	    	// Bar i reads bin 26−i, so bar 0 shows bin 26 and bar 25 shows bin 1. Example:
	    	// hypot(30,40)=50 gives level 50/7=7.
	    	tmp = (byte)(Math.abs(fftBytes[CYLINDER_NUM - i])/levelStep);
	    	// Levels rise at once to a higher reading but fall only one step per capture, e.g. 7
	    	// followed by silence becomes 6.
	    	if ((tmp) > mData[i]) {
	    		mData[i] = tmp;		/* upward only */
	    	}
	    	else if (mData[i] > 0) {	/* stair case */
	    		mData[i]--;
	    	}
	    }
	    invalidate();
	    return;
    }

    // ********************************************************************
    // 名    称：setPlayer
    // 机    能：Visualizerを生成し開始する
    // 入    力：player / audioSessionId ; 対象のプレイヤー / オーディオセッションID
    // 出    力：なし
	// ********************************************************************
	public void setPlayer(MediaPlayer player) {
	    setPlayer(player.getAudioSessionId());
	}
	public void setPlayer(int audioSessionId) {
	    // Release the previous Visualizer, then create one and attach it to the audio session.
		if (visualizer != null) {
			visualizer.release();
		}
		visualizer = new Visualizer(audioSessionId);
	    visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]); 	/* 最大キャプチャサイズ */
	    // The rate is half the maximum capture rate. Both waveform and FFT callbacks are
	    // requested, but only the FFT one does any work.
	    visualizer.setDataCaptureListener(new VisualizerDataListener(), Visualizer.getMaxCaptureRate() / 2, true, true);
	    visualizer.setEnabled(true);
	    return;
	}

	class VisualizerDataListener implements Visualizer.OnDataCaptureListener {
		@Override
		public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {}
		@Override
		public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
	    	StackedBarVisualizer.this.updateVisualizer(bytes);
		}
	}
	/**
	 * Kept so the next setPlayer call can release it before creating a replacement.
	 */
	private Visualizer visualizer;
}
