/*
 * Builds mini-kind video thumbnails on one worker thread and sets each on its ImageView from the
 * main thread. decodeThumbnail records the view's latest path, then either sets a cached bitmap at
 * once or queues a task. The task waits while paused and drops itself if the view now wants
 * another path. It checks the path again on the main thread before setting the bitmap.
 */
package cn.dravedor.videoplayer;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Makes video thumbnails one at a time on a worker thread and sets each on its ImageView, unless
 * the view has been bound to another path meanwhile.
 */
public class SyncThumbnailExtractor {
	/**
	 * One thread with an unbounded queue, so tasks run one at a time in the order they were
	 * submitted.
	 */
	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());
	private final Handler handler = new Handler(Looper.getMainLooper());
	// The path each view was last bound to.
	private final Map<ImageView, String> views = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * It is written on the worker and read on the caller's thread, hence the concurrent map.
	 */
	private final Map<String, Bitmap> cache = new ConcurrentHashMap<String, Bitmap>();
	/**
	 * Guarded by this object's monitor: pause, resume and the worker's wait loop all take the same
	 * lock.
	 */
	private boolean paused;

	public void decodeThumbnail(final ImageView imageView, final String path) {
		views.put(imageView, path);
		Bitmap bitmap = cache.get(path);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else if (!executor.isShutdown()) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					synchronized (SyncThumbnailExtractor.this) {
						while (paused) {
							try {
								SyncThumbnailExtractor.this.wait();
							} catch (InterruptedException e) {
								return;
							}
						}
					}
					// Skips decoding when the view was rebound meanwhile, e.g. bound to a, then to
					// b while paused.
					if (!path.equals(views.get(imageView))) {
						return;
					}
					final Bitmap thumb = ThumbnailUtils.createVideoThumbnail(path,
							MediaStore.Images.Thumbnails.MINI_KIND);
					// Nothing is cached for a null thumbnail, so a later request for the path
					// tries again.
					if (thumb == null) {
						return;
					}
					cache.put(path, thumb);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Checked again because the view may be rebound between decoding and
							// this post running.
							if (path.equals(views.get(imageView))) {
								imageView.setImageBitmap(thumb);
							}
						}
					});
				}
			});
		}
	}

	public synchronized void pause() {
		paused = true;
	}

	public synchronized void resume() {
		paused = false;
		notifyAll();
	}

	public void stop() {
		executor.shutdownNow();
	}

	public void clear() {
		// Only tasks not yet started are dropped; a running one still finishes and may post its
		// bitmap.
		executor.getQueue().clear();
		cache.clear();
	}
}
