/*
 * Vertical slider view that sets the bass boost strength of a shared Effect. A MySeekbar draws the
 * track and thumb and turns touch positions into a 0–1000 value. While the finger drags the thumb,
 * onTouchEvent passes that value to Effect.setBassLevel, and when the finger lifts it saves all
 * settings with Effect.commit. setInterface must run before any touch, since the touch path uses
 * the Effect and activity it stores.
 */
package cn.dravedor.videoplayer.Effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cn.dravedor.videoplayer.VideoPlayerActivity;

public class BassBoostView extends View
{

	private Effect effect;

	private int w, h, pad = 25;

	private MySeekbar mySeekbar;

	public BassBoostView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Built here so the shared seekbar bitmaps are loaded before onSizeChanged calls
		// MySeekbar.setby; setInterface later replaces it with one holding the current bass level.
		mySeekbar = new MySeekbar(context, 0, 10, 100, 1000, 300);

	}

	public static interface OnVolumeChangedListener
	{
		void setYourVolume(int index);
	}

	private OnVolumeChangedListener mOnVolumeChangedListener;

	public void setOnVolumeChangeListener(OnVolumeChangedListener listener)
	{
		mOnVolumeChangedListener = listener;
	}

	protected void onDraw(Canvas canvas)
	{
		canvas.drawColor(Color.argb(0, 0, 0, 0));
		mySeekbar.onDraw(canvas);
	}

	public boolean onTouchEvent(MotionEvent event)
	{

		if (Effect.get_effect_on())
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				mySeekbar.down((int) event.getX(), (int) event.getY());
				break;
			case MotionEvent.ACTION_UP:
				mySeekbar.up();
				break;
			case MotionEvent.ACTION_MOVE:
				// move returns true only when the preceding ACTION_DOWN landed on the thumb, so
				// drags that start elsewhere change nothing.
				if (mySeekbar.move((int) event.getX(), (int) event.getY()))
				{
					videoPlayerActivity.cancelDelayHide();
					effect.setBassLevel(mySeekbar.getValue());
					videoPlayerActivity.hideControllerDelay();
				}
				break;
			}

			invalidate();
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				effect.commit();
			}
		}
		return true;
	}

	VideoPlayerActivity videoPlayerActivity;

	@Override
	protected void onSizeChanged(int nw, int nh, int ow, int oh)
	{

		super.onSizeChanged(nw, nh, ow, oh);

		w = this.getWidth();
		h = this.getHeight();

		mySeekbar.x = w / 2;
		// setby is static, so this sets the track bottom for every MySeekbar, including those in
		// other views.
		MySeekbar.setby(h - pad);
		invalidate();
	}

	public void setInterface(Effect effect, VideoPlayerActivity videoPlayerActivity)
	{

		try
		{
			this.effect = effect;
			this.videoPlayerActivity = videoPlayerActivity;
			mySeekbar = new MySeekbar(getContext(), w / 2, pad, h - pad, 1000, effect.getBassLevel());

		}
		catch (Exception e)
		{
			Log.e("test", "VisualizerView erro! :" + e.getMessage());
		}

	}

	public void UpDateView()
	{
		try
		{
			mySeekbar.setValue(effect.getBassLevel());
			invalidate();
		}
		catch (Exception e)
		{

		}
	}

}
