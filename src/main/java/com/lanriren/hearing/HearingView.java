/*
 * Records microphone audio on a background thread, reduces each buffer to one loudness value, and
 * draws five stacked wave curves scaled by it. Attaching to a window starts a new WaveThread, and
 * detaching clears its run flag. mAmplitude is written by the recorder thread through
 * updateAmplitude and read by onDraw on the UI thread. onDraw keeps requesting redraws, and each
 * frame advances mPhase so the curves scroll.
 */
package com.lanriren.hearing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class HearingView extends View {

  private static final String TAG = "HearingView";
  private Paint mPrimaryPaint;
  private Paint mSecondaryPaint;
  private Path mPath;
  private float mAmplitude = MIN_AMPLITUDE;

  /**
   * Floor for mAmplitude, so the waves stay visible in silence.
   */
  private static final float MIN_AMPLITUDE = 0.0575f;

  private float mPhaseShift = -0.1875f;
  /**
   * Starts one step along and moves by -0.1875 radians each frame.
   */
  private float mPhase = mPhaseShift;

  /**
   * A new thread, with its own recorder, each time the view is attached.
   */
  private WaveThread thread;

  public HearingView(Context context) {
    super(context);

    initView();
  }

  public HearingView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);

    initView();
  }

  private void initView() {
    mPrimaryPaint = new Paint();
    mPrimaryPaint.setStrokeWidth(5.0f);
    mPrimaryPaint.setAntiAlias(true);
    mPrimaryPaint.setStyle(Paint.Style.STROKE);
    mPrimaryPaint.setColor(Color.WHITE);

    mSecondaryPaint = new Paint();
    mSecondaryPaint.setStrokeWidth(2.5f);
    mSecondaryPaint.setAntiAlias(true);
    mSecondaryPaint.setStyle(Paint.Style.STROKE);
    mSecondaryPaint.setColor(Color.WHITE);

    mPath = new Path();
  }

  private class WaveThread extends Thread {

    private volatile boolean isRun = true;
    private int SOURCE = MediaRecorder.AudioSource.MIC;
    private int RATE = 8000;
    private int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private int FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * Sizes both the recorder and the read buffer for 8 kHz mono 16-bit input.
     */
    private int BUFFER_SIZE = AudioRecord.getMinBufferSize(RATE, CHANNEL, FORMAT);

    /**
     * Built when the thread object is constructed, which happens in onAttachedToWindow.
     */
    @SuppressLint("MissingPermission")
    private AudioRecord recorder = new AudioRecord(SOURCE, RATE, CHANNEL, FORMAT, BUFFER_SIZE);

    @Override
    public void run() {
      super.run();

      recorder.startRecording();
      byte[] buffer = new byte[BUFFER_SIZE];

      while (isRun) {
        int bufferReadResult = recorder.read(buffer, 0, BUFFER_SIZE);

        // Sum of squared samples as a rough loudness measure
        int voice = 0;
        // Sums over the whole buffer, including bytes left over from an earlier, longer read.
        for (byte b : buffer) {
          voice += b * b;
        }

        // E.g. voice 4,000,000 over 1000 bytes read gives 0.5*4000000/1000/2000 = 1.0; a negative
        // error code from read makes the result negative, which updateAmplitude lifts to the
        // floor.
        updateAmplitude(0.5f * voice / bufferReadResult / 2000);
      }

      recorder.stop();
      recorder.release();
    }

    private void pause() {
      isRun = false;
    }
  }

  public void updateAmplitude(float amplitude) {
    mAmplitude = Math.max(amplitude, MIN_AMPLITUDE);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    float frequency = 0.1875f;
    int waveCount = 5;
    int density = 2;

    int width = getWidth();
    int height = getHeight();

    for (int l = 0; l < waveCount; l++) {
      float midHeight = height / 2f;
      float midWidth = width / 2f;

      float maxAmplitude = midHeight / 2f - 4.0f;

      // For l = 0..4, progress is 1.0, 0.8, 0.6, 0.4, 0.2. The amplitude factor is 1.0, 0.7, 0.4,
      // 0.1, -0.2, so the last wave is inverted. Alpha is 255, 221, 187, 153, 119.
      float progress = 1.0f - l * 1.0f / waveCount;
      float normedAmplitude = (1.5f * progress - 0.5f) * mAmplitude;
      float multiplier = (float) Math.min(1.0, (progress / 3.0f * 2.0f) + (1.0f / 3.0f));

      // Wave 0 keeps the thicker, fully opaque primary paint.
      if (l != 0) {
        mSecondaryPaint.setAlpha((int) (255f * multiplier));
      }

      mPath.reset();

      // Steps 2 px and runs past the right edge, so the path reaches the full width.
      for (int x = 0; x < width + density; x += density) {

        // Parabolic envelope: 0 at x = 0, 1 at the centre, 0 again at x = width.
        float scaling = 1.0f - (float) Math.pow(1 / midWidth * (x - midWidth), 2);
        float y = scaling * maxAmplitude;
        y *= normedAmplitude;
        // At x = width the angle offset is 33.75/π ≈ 10.74 rad, about 1.7 cycles across the view.
        y *= (float) Math.sin(((x * 180 * frequency) / (width * Math.PI)) + mPhase);
        y += midHeight;

        if (x == 0) {
          mPath.moveTo(x, y);
        } else {
          mPath.lineTo(x, y);
        }
      }

      if (l == 0) {
        canvas.drawPath(mPath, mPrimaryPaint);
      } else {
        canvas.drawPath(mPath, mSecondaryPaint);
      }
    }

    // Advance the phase and redraw to animate the wave.
    mPhase += mPhaseShift;
    invalidate();
  }

  @Override
  protected void onAttachedToWindow() {
    Log.i(TAG, "onAttachedToWindow.. wave start");
    super.onAttachedToWindow();

    // Each attach makes a fresh thread and recorder.
    thread = new WaveThread();
    thread.start();
  }

  @Override
  protected void onDetachedFromWindow() {
    Log.i(TAG, "onDetachedFromWindow.. wave stop");
    super.onDetachedFromWindow();
    // Only clears the loop flag; the recorder stops and is released after the current read
    // returns.
    thread.pause();
  }
}
