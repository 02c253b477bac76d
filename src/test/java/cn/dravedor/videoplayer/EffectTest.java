/*
 * Robolectric tests of the sound panel and of Effect's rules. They check the values saved in the
 * default shared preferences and the left and right volumes set on the shadow MediaPlayer. panel()
 * opens the player on the first of two generated videos, shows the controller and the panel, and
 * lets the main looper run so the views are laid out. BusyEqualizer makes the equalizer
 * unavailable on demand for the failure case.
 */
package cn.dravedor.videoplayer;

import static cn.dravedor.videoplayer.PlayerTest.touch;
import static cn.dravedor.videoplayer.PlayerTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import cn.dravedor.videoplayer.Effect.Effect;
import host.DeviceEqualizer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Optional;

@RunWith(RobolectricTestRunner.class)
public class EffectTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	private ShadowMediaPlayer mp;

	/** Opens a video in the player, with the sound panel shown. */
	private VideoPlayerActivity panel() throws Exception {
		// Each MediaPlayer created replaces mp, so mp holds the latest one's shadow.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> mp = shadow);
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(LibraryTest.video(folder.getRoot(), "a.mp4", 1, 0).getPath());
		paths.add(LibraryTest.video(folder.getRoot(), "b.mp4", 1, 0).getPath());
		// No position extra is given, so the player starts at index 0 on a.mp4.
		Intent intent = new Intent().putExtra("path", paths.get(0)).putStringArrayListExtra("paths", paths);
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
		// Runs the posted work before the touch.
		idle(0);
		// The touch shows the controller, then button4 shows the panel; idle(100) stays well short
		// of the 3000 ms hide.
		touch(player.findViewById(R.id.vv), MotionEvent.ACTION_DOWN, 10, 10);
		player.findViewById(R.id.button4).performClick();
		idle(100);
		return player;
	}

	/** Drags a bar from the middle of the view up to the given height, and lifts the finger. */
	private static void drag(View view, int x, int toY) {
		// The drag starts at half height, so moving to a quarter height raises a bar and moving to
		// 0 takes it to the top.
		touch(view, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2);
		touch(view, MotionEvent.ACTION_MOVE, x, toY);
		touch(view, MotionEvent.ACTION_UP, x, toY);
	}

	@Test
	public void panelBarsChangeTheSoundAndAreKept() throws Exception {
		VideoPlayerActivity player = panel();
		View equalizer = player.findViewById(R.id.equalizer_view);
		View bass = player.findViewById(R.id.bass_view);
		View volume = player.findViewById(R.id.volume_view);
		View pan = player.findViewById(R.id.panseekBar);
		assertTrue(equalizer.isShown() && equalizer.getWidth() > 0);

		// A drag at mid-width changes only the middle of the three checked bands; the other two
		// stay 0.
		drag(equalizer, equalizer.getWidth() / 2, equalizer.getHeight() / 4);
		assertTrue(sp.getInt("EQ_Value_pro2", 0) > 0);
		assertEquals(0, sp.getInt("EQ_Value_pro1", 0) + sp.getInt("EQ_Value_pro3", 0));
		drag(bass, bass.getWidth() / 2, bass.getHeight() / 4);
		assertTrue(sp.getInt("bassLevel_pro", 0) > 500);
		drag(volume, volume.getWidth() / 2, 0);
		// Volume at the top stores 100 and sets the full left volume, 1.0.
		assertEquals(100, sp.getInt("vol_lev_pro", 0));
		assertEquals(1f, mp.getLeftVolume(), 0.001);
		// A tap at the right end puts pan at 100: left volume 0, right volume full.
		touch(pan, MotionEvent.ACTION_DOWN, pan.getWidth() - 1, 5);
		touch(pan, MotionEvent.ACTION_UP, pan.getWidth() - 1, 5);
		assertEquals(100, sp.getInt("vol_pan_pro", 0));
		assertEquals(0f, mp.getLeftVolume(), 0.001);
		assertEquals(1f, mp.getRightVolume(), 0.001);

		int band = sp.getInt("EQ_Value_pro2", 0);
		// Next plays b.mp4; after that the pan and the band are still in force, and a fresh Effect
		// reads the same band.
		player.findViewById(R.id.button3).performClick();
		idle(0);
		assertEquals(0f, mp.getLeftVolume(), 0.001);
		assertEquals(band, sp.getInt("EQ_Value_pro2", 0));
		assertEquals(band, new Effect(player, new MediaPlayer()).getBandLevel(2));
	}

	@Test
	public void effectsOffIgnoresDragsAndOnRestoresTheValues() throws Exception {
		VideoPlayerActivity player = panel();
		View equalizer = player.findViewById(R.id.equalizer_view);
		drag(equalizer, equalizer.getWidth() / 2, equalizer.getHeight() / 4);
		int band = sp.getInt("EQ_Value_pro2", 0);

		// Turning effects off is stored, and a later drag to the top leaves the saved band
		// unchanged.
		player.findViewById(R.id.button5).performClick();
		assertEquals(false, sp.getBoolean("effect_on_pro", true));
		drag(equalizer, equalizer.getWidth() / 2, 0);
		assertEquals(band, sp.getInt("EQ_Value_pro2", 0));

		player.findViewById(R.id.button5).performClick();
		assertTrue(Effect.get_effect_on());
		assertEquals(band, new Effect(player, new MediaPlayer()).getBandLevel(2));
	}

	@Test
	public void effectRulesClampBandsTurnWeakBassOffAndSplitPan() {
		MediaPlayer player = new MediaPlayer();
		Effect effect = new Effect(RuntimeEnvironment.getApplication(), player);
		// Band levels clamp to ±1500 either way; a bass level of 20 drops to 0 while 300 is kept.
		effect.setBandLevel(0, 5000);
		effect.setBandLevel(1, -5000);
		assertEquals(1500, effect.getBandLevel(0));
		assertEquals(-1500, effect.getBandLevel(1));

		effect.setBassLevel(300);
		assertEquals(300, effect.getBassLevel());
		effect.setBassLevel(20);
		assertEquals(0, effect.getBassLevel());

		// Pan 75 with volume 80 gives right 0.8 and left half of that, 0.4; pan 25 mirrors it.
		effect.setVolume(75, 80);
		assertEquals(0.4f, shadowOf(player).getLeftVolume(), 0.001);
		assertEquals(0.8f, shadowOf(player).getRightVolume(), 0.001);
		effect.setVolume(25, 80);
		assertEquals(0.8f, shadowOf(player).getLeftVolume(), 0.001);
		assertEquals(0.4f, shadowOf(player).getRightVolume(), 0.001);
	}

	/** The device's equalizer, which can't be had while another app holds it. */
	@Implements(Equalizer.class)
	public static class BusyEqualizer extends DeviceEqualizer {
		static boolean busy;

		@Override
		@Implementation
		protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
			// Throws while busy; otherwise it behaves as DeviceEqualizer does.
			if (busy) {
				throw new UnsupportedOperationException("equalizer busy");
			}
			return super.getDefaultParameter(param);
		}
	}

	@Test
	@Config(shadows = BusyEqualizer.class)
	public void effectsOnWithoutAnEqualizerKeepTheOtherEffects() {
		Effect effect = new Effect(RuntimeEnvironment.getApplication(), new MediaPlayer());
		effect.setEnabled(false);
		// busy is static, so finally resets it even if the calls throw, and later tests are not
		// affected.
		BusyEqualizer.busy = true;
		try {
			effect.setEnabled(true);
			effect.setBandLevel(0, 500);
		} finally {
			BusyEqualizer.busy = false;
		}
		// The failure shows this toast, and the effect still answers with 500.
		assertEquals("load equalizer error", ShadowToast.getTextOfLatestToast());
		assertEquals(500, effect.getBassLevel());
	}
}
