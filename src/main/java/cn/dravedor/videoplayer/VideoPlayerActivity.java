/*
 * Plays one path in a VideoView and drives an overlay controller and a sound panel around it.
 * play() sets the path and starts it. Each time the player is prepared, onPrepared sizes the seek
 * bar, builds a fresh Effect on the new MediaPlayer for the three sound views and the pan bar, and
 * restarts a half-second progress poll. Touches, clicks and seek-bar drags restart a three-second
 * timer that hides both overlays, and the lock menu item keeps touches from showing them. Previous
 * and next step position through the intent's paths.
 */
package cn.dravedor.videoplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import cn.dravedor.videoplayer.Effect.BassBoostView;
import cn.dravedor.videoplayer.Effect.Effect;
import cn.dravedor.videoplayer.Effect.EqualizerView;
import cn.dravedor.videoplayer.Effect.VolumeView;

import java.util.ArrayList;

/**
 * Plays one video of the library's list in R.id.vv, with the controller and the sound panel over
 * it. The intent carries the path, the library's paths and the position in them.
 */
public class VideoPlayerActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		SeekBar.OnSeekBarChangeListener {
	private VideoView vv;
	private View controller, effectPanel;
	private SeekBar seekBar, panSeekBar;
	private TextView hasPlayed, duration;
	private Button playButton;
	private BassBoostView bassView;
	private EqualizerView equalizerView;
	private VolumeView volumeView;
	private Effect effect;
	private ArrayList<String> paths;
	private int position;
	private boolean locked;
	private final Handler handler = new Handler();

	/**
	 * The same instance is removed before each repost, so at most one hide is pending.
	 */
	private final Runnable hideController = new Runnable() {
		@Override
		public void run() {
			controller.setVisibility(View.GONE);
			effectPanel.setVisibility(View.GONE);
		}
	};

	/**
	 * Reposts itself every 500 ms once onPrepared starts it, until onDestroy clears the handler.
	 */
	private final Runnable updateProgress = new Runnable() {
		@Override
		public void run() {
			seekBar.setProgress(vv.getCurrentPosition());
			hasPlayed.setText(GridAdapter.getDuration(vv.getCurrentPosition()));
			handler.postDelayed(this, 500);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		vv = (VideoView) findViewById(R.id.vv);
		// main.xml includes the sound panel, then the controller, over the video.
		ViewGroup frame = (ViewGroup) vv.getParent();
		// Found by child index rather than id, so the layout's child order must stay as the
		// comment above says.
		effectPanel = frame.getChildAt(1);
		controller = frame.getChildAt(2);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		panSeekBar = (SeekBar) findViewById(R.id.panseekBar);
		hasPlayed = (TextView) findViewById(R.id.has_played);
		duration = (TextView) findViewById(R.id.duration);
		playButton = (Button) findViewById(R.id.button2);
		bassView = (BassBoostView) findViewById(R.id.bass_view);
		equalizerView = (EqualizerView) findViewById(R.id.equalizer_view);
		volumeView = (VolumeView) findViewById(R.id.volume_view);

		for (int id : new int[] { R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5 }) {
			findViewById(id).setOnClickListener(this);
		}
		seekBar.setOnSeekBarChangeListener(this);
		panSeekBar.setOnSeekBarChangeListener(this);
		vv.setOnTouchListener(this);
		vv.setOnPreparedListener(this);
		vv.setOnErrorListener(this);

		paths = getIntent().getStringArrayListExtra("paths");
		// Without a position extra the player starts at index 0.
		position = getIntent().getIntExtra("position", 0);
		play(getIntent().getStringExtra("path"));
	}

	private void play(String path) {
		vv.setVideoPath(path);
		vv.start();
		playButton.setText("Pause");
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		seekBar.setMax(vv.getDuration());
		duration.setText(GridAdapter.getDuration(vv.getDuration()));
		// Previous and next prepare a new player, so the old Effect is released before one is
		// built on the new MediaPlayer.
		if (effect != null) {
			effect.release();
		}
		effect = new Effect(this, mp);
		bassView.setInterface(effect, this);
		equalizerView.setInterface(effect, this);
		volumeView.setInterface(effect, this);
		panSeekBar.setProgress(effect.getPan());
		// Removing first keeps a single progress loop when several videos are prepared in turn.
		handler.removeCallbacks(updateProgress);
		handler.post(updateProgress);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		new AlertDialog.Builder(this).setTitle(R.string.errortitle).setMessage(R.string.errorcontext)
				.setCancelable(false)
				.setPositiveButton(R.string.errorbutton, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
		// Returning true marks the error as handled, so VideoView does not go on to call a
		// completion listener.
		return true;
	}

	/** Touching the video shows the controller, unless the screen is locked. */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!locked && event.getAction() == MotionEvent.ACTION_DOWN) {
			controller.setVisibility(View.VISIBLE);
			hideControllerDelay();
		}
		// Every touch is consumed, locked or not.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			// Previous stops at index 0 and next at the last index; a press at either end plays
			// nothing but still restarts the hide timer.
			if (position > 0) {
				play(paths.get(--position));
			}
			break;
		case R.id.button2:
			if (vv.isPlaying()) {
				vv.pause();
			} else {
				vv.start();
			}
			// The label follows the state after the toggle: Pause while playing, Play while
			// paused.
			playButton.setText(vv.isPlaying() ? "Pause" : "Play");
			break;
		case R.id.button3:
			if (position < paths.size() - 1) {
				play(paths.get(++position));
			}
			break;
		case R.id.button4:
			effectPanel.setVisibility(effectPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.button5:
			// Flips the effect-on flag, commits it, then redraws the three views and the pan bar
			// from the effect's values.
			effect.setEnabled(!Effect.get_effect_on());
			effect.commit();
			bassView.UpDateView();
			equalizerView.UpDateView();
			volumeView.UpDateView();
			panSeekBar.setProgress(effect.getPan());
			break;
		}
		hideControllerDelay();
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		// fromUser filters out the progress loop's own setProgress calls, so they do not turn into
		// seeks.
		if (bar == seekBar && fromUser) {
			vv.seekTo(progress);
			hasPlayed.setText(GridAdapter.getDuration(progress));
		} else if (bar == panSeekBar && fromUser && Effect.get_effect_on()) {
			effect.setVolume(progress, effect.getVolume());
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
		// While a bar is dragged the overlays stay up, until onStopTrackingTouch restarts the
		// timer.
		cancelDelayHide();
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
		if (bar == panSeekBar) {
			effect.commit();
		}
		hideControllerDelay();
	}

	/** Hides the controller and the sound panel a few seconds from now. */
	public void hideControllerDelay() {
		handler.removeCallbacks(hideController);
		handler.postDelayed(hideController, 3000);
	}

	public void cancelDelayHide() {
		handler.removeCallbacks(hideController);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(R.string.lock);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// While locked, touches on the video neither show the controller nor reach it.
		locked = !locked;
		item.setTitle(locked ? R.string.unlock : R.string.lock);
		if (locked) {
			// Locking hides both overlays at once instead of waiting for the timer.
			hideController.run();
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the hide timer and the progress loop so neither runs on a destroyed activity.
		handler.removeCallbacksAndMessages(null);
		if (effect != null) {
			effect.release();
		}
	}
}
