package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dravedor.videoplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the launcher activity that the manifest names under Robolectric, the host, on
 * the video files of the folder given as -Dvideos; prints each cell of the library and writes a
 * picture of the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	private static final int[] COLORS = { Color.RED, Color.BLUE, Color.GREEN, Color.MAGENTA, Color.CYAN };

	/**
	 * Plays the device for a folder of videos: its media store lists them, and its decoder gives
	 * each one a frame of its own colour for thumbnails.
	 */
	public static void open(File folder) {
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY).folder = folder;
		int i = 0;
		for (File file : folder.listFiles()) {
			String path = file.getAbsolutePath();
			long ms = MediaStoreProvider.duration(file);
			ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
			ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
			ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
			Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
			frame.eraseColor(COLORS[i++ % COLORS.length]);
			ShadowMediaMetadataRetriever.addFrame(path, ms * 500L, frame);
		}
	}

	/** Lets the thumbnail worker finish and the main thread take what it posted. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void start() throws Exception {
		open(new File(System.getProperty("videos", ".")));
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		settle();

		AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.videogGridView);
		System.out.println(grid.getAdapter().getCount() + " videos");
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			System.out.println(text(cell, R.id.text) + " | " + text(cell, R.id.size) + " | "
					+ text(cell, R.id.duration) + " | thumbnail "
					+ (((ImageView) cell.findViewById(R.id.image)).getDrawable() != null ? "shown" : "missing"));
		}

		View screen = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/screen.png");
	}

	private static CharSequence text(View cell, int id) {
		return ((TextView) cell.findViewById(id)).getText();
	}
}
