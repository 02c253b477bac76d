package host;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

/**
 * Stand-in for the device's decoder behind VideoView: opening a video file reports it prepared,
 * with the duration from its MP4 header; a source that can't be opened (no such file, or a URL,
 * since this host has no network) reports an error.
 */
@Implements(VideoView.class)
public class DeviceVideoView extends ShadowVideoView {
	@Override
	@Implementation
	protected void setVideoPath(String path) {
		super.setVideoPath(path);
		final File file = new File(path);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (file.isFile()) {
					setDuration((int) MediaStoreProvider.duration(file));
					getOnPreparedListener().onPrepared(new MediaPlayer());
				} else {
					getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				}
			}
		});
	}
}
