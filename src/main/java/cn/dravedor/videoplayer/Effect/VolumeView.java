/*
 * Vertical slider view that sets playback volume through a shared Effect. Its MySeekbar runs from
 * 0 to 100. Dragging calls Effect.setVolume with the Effect's current pan, and lifting the finger
 * saves all settings with commit. setInterface must run before any touch, since it supplies the
 * Effect and the activity.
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

public class VolumeView extends View
{

	private Effect effect;

	private int w, h, pad = 25;

	private MySeekbar mySeekbar;

	public VolumeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Created here so the shared seekbar bitmaps exist before onSizeChanged calls
		// MySeekbar.setby; setInterface replaces it with one showing the stored volume.
		mySeekbar = new MySeekbar(context, 0, 10, 100, 100, 80);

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
				if (mySeekbar.move((int) event.getX(), (int) event.getY()))
				{
					videoPlayerActivity.cancelDelayHide();
					// Keeps the pan unchanged; only the volume comes from the slider.
					effect.setVolume(effect.getPan(), mySeekbar.getValue());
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
		// setby is static, so this moves the track bottom of every MySeekbar.
		MySeekbar.setby(h - pad);
		invalidate();
	}

	public void setInterface(Effect effect, VideoPlayerActivity videoPlayerActivity)
	{

		try
		{
			this.effect = effect;
			this.videoPlayerActivity = videoPlayerActivity;
			mySeekbar = new MySeekbar(getContext(), w / 2, pad, h - pad, 100, effect.getVolume());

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
			mySeekbar.setValue(effect.getVolume());
			invalidate();
		}
		catch (Exception e)
		{

		}
	}

}
