/*
 * Draws one vertical MySeekbar per equalizer band and turns drags into band levels on a shared
 * Effect. Seekbars work with values starting at 0, so the view shifts by the minimum band level in
 * both directions. When a touch ends it saves all settings with Effect.commit. setInterface builds
 * the seekbars once and must run before any touch arrives.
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

import java.util.ArrayList;

public class EqualizerView extends View
{

	private Effect effect;
	short minEQLevel, maxEQLevel;
	int bands;
	private int w, h, pad = 25;

	private ArrayList<MySeekbar> lists = new ArrayList<MySeekbar>();

	public EqualizerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

	}

	protected void onDraw(Canvas canvas)
	{
		canvas.drawColor(Color.argb(0, 0, 0, 0));

		for (int i = 0; i < lists.size(); i++)
		{
			lists.get(i).onDraw(canvas);
		}
	}

	public boolean onTouchEvent(MotionEvent event)
	{

		if (Effect.get_effect_on())
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				// Every seekbar gets the down event and checks for itself whether the touch hit
				// its thumb, so only bars that were hit follow the drag.
				for (int i = 0; i < lists.size(); i++)
				{
					lists.get(i).down((int) event.getX(), (int) event.getY());
				}
				break;
			case MotionEvent.ACTION_UP:
				for (int i = 0; i < lists.size(); i++)
				{
					lists.get(i).up();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				videoPlayerActivity.cancelDelayHide();
				for (int i = 0; i < lists.size(); i++)
				{
					if (lists.get(i).move((int) event.getX(), (int) event.getY()))
					{
						// Converts back from the seekbar's 0-based value: with levels from -1500
						// to 1500, a value of 1800 sets the band to 300.
						effect.setBandLevel(i, lists.get(i).getValue() + minEQLevel);
					}
				}
				videoPlayerActivity.hideControllerDelay();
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
		pad = (int) (h * 0.05);
		for (int i = 0; i < lists.size(); i++)
		{
			// Spreads the bars evenly between the side pads: with width 500, height 400 and five
			// bands, pad is 20 and the bars sit at x 20, 135, 250, 365 and 480.
			lists.get(i).x = ((w - pad * 2) * i / (lists.size() - 1)) + pad;
		}
		MySeekbar.setby(h - pad);
		invalidate();
	}

	public void setInterface(Effect effect, VideoPlayerActivity videoPlayerActivity)
	{

		try
		{
			this.effect = effect;
			this.videoPlayerActivity = videoPlayerActivity;
			bands = effect.get_bands();
			minEQLevel = (short) effect.get_minEQLevel();
			maxEQLevel = (short) effect.get_maxEQLevel();

			// The bars are created only once, so a repeated call keeps the existing seekbars and
			// their values.
			if (lists.isEmpty())
			{
				for (int i = 0; i < bands; i++)
				{
					lists.add(new MySeekbar(getContext(), 0, pad, h - pad, maxEQLevel - minEQLevel,
							effect.getBandLevel(i) - minEQLevel));
				}
			}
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
			for (int i = 0; i < bands; i++)
			{

				lists.get(i).setValue(effect.getBandLevel(i) - minEQLevel);
			}
			invalidate();
		}
		catch (Exception e)
		{

		}
	}

}
