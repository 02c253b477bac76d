/*
 * Applies and stores the audio effects for one MediaPlayer's audio session: a multi-band
 * equalizer, bass boost, a reverb preset, and left/right balance with volume. Settings are kept in
 * fields and in the default SharedPreferences under keys ending in "_pro". The constructor loads
 * them, setEnabled either pushes them into newly created native effects or releases those effects,
 * and commit writes the fields back. The on/off flag is static, so the views read it through
 * get_effect_on without an instance, and the equalizer, bass and reverb setters leave the effects
 * alone while it is false.
 */
package cn.dravedor.videoplayer.Effect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

@SuppressLint("NewApi")
public class Effect
{
	private BassBoost bass;
	private PresetReverb reverb;
	private Equalizer mEqualizer;
	private MediaPlayer mp;
	private Context context;
	private SharedPreferences sp;
	private int SessionID;
	private short minEQLevel, maxEQLevel;
	private static boolean effect_on = true;

	private int bands;

	private int EQ_Values[];
	private short bassLevel;
	private short reverb_value;
	private int vol_pan;
	private int vol_lev;

	public Effect(Context context, MediaPlayer mp)
	{
		this.mp = mp;
		this.context = context;
		SessionID = mp.getAudioSessionId();

		sp = PreferenceManager.getDefaultSharedPreferences(context);
		try
		{
			// A temporary equalizer is created only to read the band count, the level range and
			// the device's current band levels as defaults; it is released at once, and setEnabled
			// creates the one that stays. If the constructor throws, bands stays 0, so every band
			// loop is skipped.
			mEqualizer = new Equalizer(0, SessionID);
			minEQLevel = mEqualizer.getBandLevelRange()[0];
			maxEQLevel = mEqualizer.getBandLevelRange()[1];
			bands = mEqualizer.getNumberOfBands();
			EQ_Values = new int[bands];

			for (int i = 0; i < bands; i++)
			{
				EQ_Values[i] = sp.getInt("EQ_Value_pro" + i, mEqualizer.getBandLevel((short) i));
			}
			mEqualizer.release();
			mEqualizer = null;
		}
		catch (Exception e)
		{
		}

		effect_on = sp.getBoolean("effect_on_pro", true);

		// Defaults are bass strength 500, reverb medium room, pan 50 (centred) and volume 50.
		bassLevel = (short) sp.getInt("bassLevel_pro", 500);
		reverb_value = (short) sp.getInt("reverb_value_pro", PresetReverb.PRESET_MEDIUMROOM);
		vol_pan = sp.getInt("vol_pan_pro", 50);
		vol_lev = sp.getInt("vol_lev_pro", 50);

		setEnabled(effect_on);

	}

	public void setEnabled(boolean effect_on)
	{
		// Set first because setBandLevel, setBassLevel and setReverb check this flag and would
		// otherwise ignore the values being reapplied.
		Effect.effect_on = effect_on;
		if (effect_on)
		{
			try
			{
				if (mEqualizer == null)
				{
					mEqualizer = new Equalizer(0, SessionID);
					mEqualizer.setEnabled(true);
				}
			}
			catch (Exception e)
			{
				Toast.makeText(context, "load equalizer error", Toast.LENGTH_LONG).show();
			}
			// setBandLevel reads mEqualizer, so it has to be created above first. If that failed,
			// the bands are skipped and the other effects still apply.
			for (int i = 0; i < bands; i++)
			{
				setBandLevel(i, EQ_Values[i]);
			}
			setBassLevel(bassLevel);
			setReverb(reverb_value);
			setVolume(vol_pan, vol_lev);
		}
		else
		{
			// Turning off releases the native effects but keeps the stored fields, so a later
			// setEnabled(true) restores the same settings.
			if (mEqualizer != null)
			{
				mEqualizer.setEnabled(false);
				mEqualizer.release();
				mEqualizer = null;
			}
			if (bass != null)
			{
				bass.setEnabled(false);
				bass.release();
				bass = null;
			}
			if (reverb != null)
			{
				reverb.setEnabled(false);
				reverb.release();
				reverb = null;
			}
			mp.setVolume(1f, 1f);

		}
	}

	public static boolean get_effect_on()
	{
		return effect_on;
	}

	public int get_minEQLevel()
	{
		return minEQLevel;
	}

	public int get_maxEQLevel()
	{
		return maxEQLevel;
	}

	public int get_bands()
	{
		return bands;
	}

	public short getBandLevel(int i)
	{
		// While effects are off this returns the lowest level without touching the equalizer,
		// which has been released.
		return effect_on ? mEqualizer.getBandLevel((short) i) : minEQLevel;
	}

	public void setBandLevel(int band, int level)
	{
		// Does nothing while the equalizer could not be created.
		if (effect_on && mEqualizer != null)
		{
			// Clamps into the range the equalizer reports: with a range of -1500 to 1500, a level
			// of 2000 stores and applies 1500.
			if (mEqualizer.getBandLevelRange()[0] > level)
			{
				EQ_Values[band] = mEqualizer.getBandLevelRange()[0];
				mEqualizer.setBandLevel((short) band, mEqualizer.getBandLevelRange()[0]);
			}
			else if (mEqualizer.getBandLevelRange()[1] < level)
			{
				EQ_Values[band] = mEqualizer.getBandLevelRange()[1];
				mEqualizer.setBandLevel((short) band, mEqualizer.getBandLevelRange()[1]);
			}
			else
			{
				EQ_Values[band] = level;
				mEqualizer.setBandLevel((short) band, (short) level);
			}

		}
	}

	public void setBassLevel(int level)
	{

		if (effect_on)
		{
			if (bass != null)
			{
				bassLevel = (short) level;
				bass.setStrength((short) level);
				// A strength of 20 or less turns bass boost off: the effect is released and 0 is
				// stored, so getBassLevel and the next commit both report 0.
				if (level <= 20)
				{
					bassLevel = 0;
					bass.release();
					bass = null;
					Log.d("test", "bassBoost off");
				}
			}
			else if (level > 20)
			{

				// A new BassBoost is created only for a strength above 20; lower values are
				// ignored while it is off.
				bassLevel = (short) level;
				Log.d("test", "bassLevel = " + bassLevel);
				bass = new BassBoost(0, SessionID);
				bass.setEnabled(true);
				bass.setStrength(bassLevel);
				Log.d("test", "bassBoost on");
			}
		}

	}

	public int getBassLevel()
	{
		return effect_on && bass != null ? bass.getRoundedStrength() : 0;
	}

	public void setReverb(int preset)
	{
		try
		{
			if (effect_on)
			{
				// PRESET_NONE releases the reverb instead of applying a preset; if no reverb
				// exists, nothing changes.
				if (preset == PresetReverb.PRESET_NONE)
				{
					if (reverb != null)
					{
						reverb.setPreset(PresetReverb.PRESET_NONE);
						reverb.setEnabled(false);
						reverb.release();
						reverb = null;
						reverb_value = PresetReverb.PRESET_NONE;
						Log.d("test", "off Reverb");
					}
				}
				else
				{

					if (reverb == null)
					{
						Log.d("test", "on Reverb");

						reverb = new PresetReverb(0, SessionID);
					}
					reverb.setPreset((short) preset);
					reverb.setEnabled(true);
					mp.setAuxEffectSendLevel(0.7f);
					reverb_value = (short) preset;

				}
			}
		}
		catch (Exception e)
		{
			if (reverb != null)
			{
				// Any failure leaves the reverb set to no preset and released, with PRESET_NONE
				// stored.
				PresetReverb.Settings s = reverb.getProperties();
				s.preset = PresetReverb.PRESET_NONE;
				reverb.setProperties(s);

				reverb.setEnabled(false);
				reverb.release();
				reverb = null;
				reverb_value = PresetReverb.PRESET_NONE;
			}

		}
		// Runs after success and failure alike, so each reverb change is saved at once. On
		// failure, PRESET_NONE is stored.
		commit();
	}

	public int getReverb()
	{
		return effect_on && reverb != null ? reverb.getPreset() : 0;
	}

	public void setVolume(int pan, int vol)
	{

		vol_pan = pan;
		vol_lev = vol;

		// Pan and volume are percentages and are clamped only above 100. A pan right of centre
		// lowers the left channel, and a pan left of centre lowers the right. For example, pan 75
		// and volume 80 give lvol 0.5 and rvol 1, so the player gets 0.4 left and 0.8 right.
		float f1 = pan;
		f1 = f1 / 100;
		float f2 = vol;
		f2 = f2 / 100;
		if (f1 > 1)
		{
			f1 = 1;
		}
		if (f2 > 1)
		{
			f2 = 1;
		}
		float lvol = 1, rvol = 1;
		if (f1 > 0.5)
		{
			lvol = (1 - f1) / 0.5f;
		}
		else if (f1 < 0.5)
		{
			rvol = f1 / 0.5f;
		}

		mp.setVolume(lvol * f2, rvol * f2);

	}

	public int getPan()
	{
		// While effects are off, these report the neutral pan 50 and volume 0 rather than the
		// stored values.
		return !effect_on ? 50 : vol_pan;
	}

	public int getVolume()
	{
		return !effect_on ? 0 : vol_lev;
	}

	public void commit()
	{
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("effect_on_pro", effect_on);
		for (int i = 0; i < bands; i++)
		{
			ed.putInt("EQ_Value_pro" + i, EQ_Values[i]);
			Log.d("Effect", "Effect values Commit" + EQ_Values[i]);
		}
		ed.putInt("bassLevel_pro", bassLevel);
		ed.putInt("reverb_value_pro", reverb_value);
		ed.putInt("vol_pan_pro", vol_pan);
		ed.putInt("vol_lev_pro", vol_lev);
		ed.commit();
	}

	public void release()
	{
		if (mEqualizer != null)
		{
			mEqualizer.release();
			mEqualizer = null;
		}
		if (bass != null)
		{
			bass.release();
			bass = null;
		}
		if (reverb != null)
		{
			reverb.release();
			reverb = null;
		}
		// sp is cleared here, so commit must come before release.
		sp = null;
	}

}
