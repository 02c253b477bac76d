/*
 * Robolectric tests of the player's controller, lock menu and error dialog, plus the touch and
 * idle helpers that EffectTest shares. player() opens the second of three generated videos, 60,
 * 120 and 180 s long, at position 1, then runs the main looper so the posted work is done.
 */
package cn.dravedor.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Opens the player as the library does, on the second of three videos. */
	private VideoPlayerActivity player() throws Exception {
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 1; i <= 3; i++) {
			paths.add(LibraryTest.video(folder.getRoot(), i + ".mp4", 60 * i, 0).getAbsolutePath());
		}
		Intent intent = new Intent().putExtra("path", paths.get(1)).putStringArrayListExtra("paths", paths)
				.putExtra("position", 1);
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return player;
	}

	static void touch(View view, int action, float x, float y) {
		// The down time is 0, the meta state is 0, and the event time is now.
		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	static void idle(int ms) {
		// Advances the main looper's clock by ms and runs what comes due, which drives the 500 ms
		// progress and 3000 ms hide timers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void controllerPlaysSeeksAndStepsWithinTheList() throws Exception {
		VideoPlayerActivity player = player();
		VideoView vv = player.findViewById(R.id.vv);
		ShadowVideoView video = shadowOf(vv);
		// has_played sits in the controller, so its isShown follows the controller's visibility.
		View controler = player.findViewById(R.id.has_played);
		assertTrue(video.getVideoPath().endsWith("2.mp4"));
		assertTrue(vv.isPlaying());

		touch(vv, MotionEvent.ACTION_DOWN, 10, 10);
		idle(100);
		assertTrue(controler.isShown());
		// 2.mp4 is 120 s long.
		assertEquals("00:02:00", ((TextView) player.findViewById(R.id.duration)).getText());
		// The hide runs 3000 ms after the touch.
		idle(3000);
		assertEquals(false, controler.isShown());

		touch(vv, MotionEvent.ACTION_DOWN, 10, 10);
		idle(100);
		Button play = player.findViewById(R.id.button2);
		play.performClick();
		assertEquals(false, vv.isPlaying());
		assertEquals("Play", play.getText());
		play.performClick();
		assertEquals("Pause", play.getText());

		SeekBar seekBar = player.findViewById(R.id.seekbar);
		// A tap at mid-width seeks to about half of 120000 ms; 6000 ms of slack allows for the
		// bar's width rounding.
		touch(seekBar, MotionEvent.ACTION_DOWN, seekBar.getWidth() / 2, 5);
		touch(seekBar, MotionEvent.ACTION_UP, seekBar.getWidth() / 2, 5);
		assertTrue(Math.abs(vv.getCurrentPosition() - 60000) < 6000);
		vv.seekTo(90000);
		// One progress tick copies the position, 90000 ms, to the text and to the bar.
		idle(500);
		assertEquals("00:01:30", ((TextView) player.findViewById(R.id.has_played)).getText());
		assertEquals(90000, seekBar.getProgress());

		// From index 1, next plays 3.mp4 and then stays there at the end; previous then goes to 2,
		// to 1, and stays on 1.
		for (String expected : new String[] { "3.mp4", "3.mp4" }) {
			player.findViewById(R.id.button3).performClick();
			assertTrue(video.getVideoPath().endsWith(expected));
		}
		for (String expected : new String[] { "2.mp4", "1.mp4", "1.mp4" }) {
			player.findViewById(R.id.button1).performClick();
			assertTrue(video.getVideoPath().endsWith(expected));
		}
	}

	@Test
	public void lockKeepsTouchesFromShowingTheController() throws Exception {
		VideoPlayerActivity player = player();
		View vv = player.findViewById(R.id.vv);
		View button = player.findViewById(R.id.button2);
		// The menu is built by hand, so onCreateOptionsMenu and onOptionsItemSelected are called
		// directly.
		Menu menu = new RoboMenu(player);
		player.onCreateOptionsMenu(menu);
		MenuItem item = menu.getItem(0);
		assertEquals(1, menu.size());
		assertEquals(player.getString(R.string.lock), item.getTitle());

		player.onOptionsItemSelected(item);
		assertEquals(player.getString(R.string.unlock), item.getTitle());
		touch(vv, MotionEvent.ACTION_DOWN, 10, 10);
		// While locked, a touch leaves the controller hidden.
		assertEquals(false, button.isShown());

		player.onOptionsItemSelected(item);
		assertEquals(player.getString(R.string.lock), item.getTitle());
		touch(vv, MotionEvent.ACTION_DOWN, 10, 10);
		assertTrue(button.isShown());
	}

	@Test
	public void playbackErrorShowsTheDialogWhoseButtonClosesThePlayer() throws Exception {
		// A missing file and no paths extra, so playback fails and shows the dialog.
		Intent intent = new Intent().putExtra("path", new File(folder.getRoot(), "gone.mp4").getPath());
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(player.getString(R.string.errortitle), shadowOf(dialog).getTitle());
		assertEquals(player.getString(R.string.errorcontext), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(player.isFinishing());
	}
}
