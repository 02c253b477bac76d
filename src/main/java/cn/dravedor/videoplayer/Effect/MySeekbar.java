/*
 * Vertical slider drawn from two bitmaps and used by the effect views. The bitmaps and the track's
 * top ty and bottom by are static, so all instances share one track height, and the latest
 * constructor or setby call sets it for every instance. Each instance keeps its own x, maxValue
 * and nowValue. A host passes touches through down, move and up, then reads getValue; the top of
 * the track stands for maxValue and the bottom for 0.
 */
package cn.dravedor.videoplayer.Effect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import cn.dravedor.videoplayer.R;

@SuppressLint("DrawAllocation")
public class MySeekbar
{
	private static Bitmap seekBack, seekButton, rawSeekBack;

	private boolean onTouch;

	public int x;

	private static int ty, by;

	private int nowValue;
	private int maxValue;
	private static int bw, bh;

	public MySeekbar(Context context, int x, int ty, int by, int maxValue, int nowValue)
	{
		if (rawSeekBack == null)
		{
			rawSeekBack = BitmapFactory.decodeResource(context.getResources(), R.drawable.eq_bar);
			seekBack = resize(rawSeekBack, rawSeekBack.getWidth(), by - ty);
		}

		if (seekButton == null)
		{
			seekButton = BitmapFactory.decodeResource(context.getResources(), R.drawable.eq_bar_seek);
			bw = seekButton.getWidth();
			bh = seekButton.getHeight();
		}

		this.x = x;
		MySeekbar.ty = ty;
		MySeekbar.by = by;

		this.maxValue = maxValue;
		this.nowValue = nowValue;

	}

	public void setValue(int nowValue)
	{
		this.nowValue = nowValue;
	}

	public int getValue()
	{
		return this.nowValue;
	}

	public boolean down(int tx, int ty)
	{

		// Thumb centre for the current value: with ty 25, by 375, maxValue 1000 and nowValue 300,
		// it is 350*700/1000+25 = 270.
		int y = (by - MySeekbar.ty) * (maxValue - nowValue) / maxValue + MySeekbar.ty;

		// A hit is a touch within one thumb height above or below that centre and within one thumb
		// width to the left or right.
		if (y + bh > ty && y - bh < ty && (x - bw < tx && x + bw > tx))
		{
			Log.e("test", "onTouch");
			return onTouch = true;
		}
		else
		{
			return onTouch = false;
		}
	}

	public boolean move(int tx, int ty)
	{
		if (onTouch)
		{

			// Inverse of the mapping in down, clamped to 0..maxValue: on the track above, a touch
			// at y 270 gives 1000 - 245*1000/350 = 300.
			nowValue = maxValue - (ty - MySeekbar.ty) * (maxValue) / (by - MySeekbar.ty);
			if (nowValue > maxValue)
			{
				nowValue = maxValue;
			}
			if (nowValue < 0)
			{
				nowValue = 0;
			}
			return true;
		}
		return false;
	}

	public void up()
	{
		onTouch = false;
	}

	public void onDraw(Canvas canvas)
	{
		canvas.drawColor(Color.argb(0, 0, 0, 0));
		Paint mPaint = new Paint();

		canvas.drawBitmap(seekBack, x - seekBack.getWidth() / 2, ty, mPaint);

		if (Effect.get_effect_on())
		{
			// The thumb is drawn only while effects are on, moved up by half its height so it is
			// centred on the value.
			int y = (by - MySeekbar.ty) * (maxValue - nowValue) / maxValue + MySeekbar.ty - (bh / 2);
			canvas.drawBitmap(seekButton, x - bw / 2, y, mPaint);
		}

	}

	private static Bitmap resize(Bitmap bitmap, float resizeWidth, float resizeHeight)
	{
		Matrix m = new Matrix();
		float sx = resizeWidth / bitmap.getWidth();
		float sy = resizeHeight / bitmap.getHeight();
		m.postScale(sx, sy);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
		return resizedBitmap;
	}

	public static void setby(int by)
	{
		MySeekbar.by = by;
		// Needs rawSeekBack, so some MySeekbar must have been constructed first.
		seekBack = MySeekbar.resize(rawSeekBack, rawSeekBack.getWidth(), MySeekbar.by - ty);
	}

	public int getSeekbutton_H()
	{
		return bh;
	}

}
