/*
 * Robolectric tests of the video library: grid and list cells, the thumbnail extractor's pause and
 * rebinding, opening the player, and the URL dialog with its history. video() writes minimal MP4
 * files into a temporary folder. library() calls Start.open on that folder before building the
 * activity and Start.settle after it, and tests call settle again after switching views or
 * decoding, before they check.
 */
package cn.dravedor.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import host.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Writes an MP4 file with only an mvhd box, of the given seconds, and a payload of the given bytes. */
	static File video(File dir, String name, int seconds, int payload) throws IOException {
		File file = new File(dir, name);
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			// The mdat box: a 4-byte size that counts its 8-byte header plus the payload, then a
			// zeroed payload.
			out.writeInt(8 + payload);
			out.writeBytes("mdat");
			out.write(new byte[payload]);
			// A moov box holding one mvhd: 12 zero bytes for version, flags and the two times,
			// then a timescale of 600 units a second and the duration in those units, e.g. 65 s
			// gives 39000.
			out.writeInt(8 + 100);
			out.writeBytes("moov");
			out.writeInt(100);
			out.writeBytes("mvhd");
			out.write(new byte[12]);
			out.writeInt(600);
			out.writeInt(seconds * 600);
			out.write(new byte[76]);
		}
		return file;
	}

	private VideoLibraryActivity library() throws Exception {
		Start.open(folder.getRoot());
		ActivityController<VideoLibraryActivity> controller = Robolectric.buildActivity(VideoLibraryActivity.class).setup();
		Start.settle();
		return controller.get();
	}

	private static String cell(View v) {
		return ((TextView) v.findViewById(R.id.text)).getText() + " " + ((TextView) v.findViewById(R.id.size)).getText()
				+ " " + ((TextView) v.findViewById(R.id.duration)).getText();
	}

	@Test
	public void gridShowsEachVideoWithItsThumbnail() throws Exception {
		// 1572864 is 1.5 × 1048576, so this file shows as 1.5MB, while b.mp4's few bytes show as
		// 0.0MB.
		video(folder.getRoot(), "a.mp4", 65, 1572864 - 124);
		video(folder.getRoot(), "b.mp4", 3725, 10);
		// The text file must not appear, which is why the grid has 2 cells.
		folder.newFile("notes.txt");
		AdapterView<?> grid = library().findViewById(R.id.videogGridView);

		assertEquals(2, grid.getChildCount());
		// 65 s prints as 00:01:05 and 3725 s as 01:02:05.
		assertEquals("a.mp4 1.5MB 00:01:05", cell(grid.getChildAt(0)));
		assertEquals("b.mp4 0.0MB 01:02:05", cell(grid.getChildAt(1)));
		assertNotNull(((ImageView) grid.getChildAt(0).findViewById(R.id.image)).getDrawable());
	}

	@Test
	public void emptyFolderShowsEmptyGrid() throws Exception {
		AdapterView<?> grid = library().findViewById(R.id.videogGridView);
		// Counts through the adapter, since an empty grid has no child views.
		assertEquals(0, grid.getAdapter().getCount());
	}

	@Test
	public void switchShowsTheSameVideosAsListAndBack() throws Exception {
		video(folder.getRoot(), "a.mp4", 1, 0);
		VideoLibraryActivity library = library();
		View grid = library.findViewById(R.id.videogGridView);
		ListView list = library.findViewById(R.id.videoListview);

		// Switches to the list; settle lets its rows be laid out and filled.
		library.findViewById(R.id.switchbtn).performClick();
		Start.settle();
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals("a.mp4 0.0MB 00:00:01", cell(list.getChildAt(0)));
		library.findViewById(R.id.switchbtn).performClick();
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
	}

	private static int pixel(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void thumbnailWaitsWhilePausedAndKeepsToTheViewsLatestPath() throws Exception {
		String a = video(folder.getRoot(), "a.mp4", 1, 0).getAbsolutePath();
		String b = video(folder.getRoot(), "b.mp4", 1, 0).getAbsolutePath();
		Start.open(folder.getRoot());
		ImageView cached = new ImageView(RuntimeEnvironment.getApplication());
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		SyncThumbnailExtractor extractor = new SyncThumbnailExtractor();
		// Decoding b once puts it in the cache.
		extractor.decodeThumbnail(cached, b);
		Start.settle();

		// While paused, the task for a waits, so view stays empty.
		extractor.pause();
		extractor.decodeThumbnail(view, a);
		Start.settle();
		assertNull(view.getDrawable());
		// Rebinding view to b hits the cache at once. On resume, the waiting task for a finds view
		// bound to b and returns, so view keeps b's thumbnail.
		extractor.decodeThumbnail(view, b);
		extractor.resume();
		Start.settle();
		assertEquals(pixel(cached), pixel(view));
	}

	@Test
	public void tappingACellOrARowOpensThePlayerOnThatVideo() throws Exception {
		video(folder.getRoot(), "a.mp4", 1, 0);
		File b = video(folder.getRoot(), "b.mp4", 1, 0);
		VideoLibraryActivity library = library();
		AdapterView<?> grid = library.findViewById(R.id.videogGridView);

		// Clicking the second cell's image opens b.mp4 at position 1, with both paths in the list.
		grid.getChildAt(1).findViewById(R.id.image).performClick();
		Intent started = shadowOf(library).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(b.getAbsolutePath(), started.getStringExtra("path"));
		assertEquals(1, started.getIntExtra("position", -1));
		assertEquals(2, started.getStringArrayListExtra("paths").size());

		library.findViewById(R.id.switchbtn).performClick();
		Start.settle();
		ListView list = library.findViewById(R.id.videoListview);
		// After the switch, clicking the first row's listcolum opens position 0.
		list.getChildAt(0).findViewById(R.id.listcolum).performClick();
		assertEquals(0, shadowOf(library).getNextStartedActivity().getIntExtra("position", -1));
	}

	private AlertDialog enterUrl(VideoLibraryActivity library, String url) {
		library.findViewById(R.id.url_btn).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.inputurl)).setText(url);
		dialog.findViewById(R.id.gourl).performClick();
		return dialog;
	}

	@Test
	public void playedUrlsAreListedNewestFirstAndPlayAgain() throws Exception {
		VideoLibraryActivity library = library();
		// Each played URL becomes the player's path; reading the started intent takes it, so the
		// next check sees only new ones.
		enterUrl(library, "http://localhost/a.mp4");
		assertEquals("http://localhost/a.mp4", shadowOf(library).getNextStartedActivity().getStringExtra("path"));
		enterUrl(library, "http://localhost/b.mp4");
		shadowOf(library).getNextStartedActivity();

		// A new activity reads the stored history: b, played last, comes first, and clicking row 1
		// plays a.
		library = Robolectric.buildActivity(VideoLibraryActivity.class).setup().get();
		library.findViewById(R.id.url_btn).performClick();
		ListView urls = ShadowAlertDialog.getLatestDialog().findViewById(R.id.urllist);
		assertEquals(2, urls.getAdapter().getCount());
		assertEquals("http://localhost/b.mp4", urls.getAdapter().getItem(0));
		shadowOf(urls).performItemClick(1);
		assertEquals("http://localhost/a.mp4", shadowOf(library).getNextStartedActivity().getStringExtra("path"));
	}

	@Test
	public void emptyOrBadUrlShowsTheErrorAndPlaysNothing() throws Exception {
		VideoLibraryActivity library = library();
		for (String url : new String[] { "", "not a url" }) {
			AlertDialog input = enterUrl(library, url);
			AlertDialog error = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertEquals(library.getString(R.string.errortitle), shadowOf(error).getTitle());
			assertEquals(library.getString(R.string.errorurlcontext), shadowOf(error).getMessage());
			assertEquals(library.getString(R.string.errorbutton), error.getButton(AlertDialog.BUTTON_POSITIVE).getText());
			// The input dialog stays open and no activity is started.
			assertEquals(true, input.isShowing());
			assertNull(shadowOf(library).getNextStartedActivity());
		}
	}
}
