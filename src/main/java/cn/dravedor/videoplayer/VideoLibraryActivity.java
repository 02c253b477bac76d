/*
 * Lists the media store's videos in a grid and a list, both built from the same MovieInfo items,
 * and starts VideoPlayerActivity with a path, a list of paths and a position. onCreate reads the
 * store once, and the switch button swaps which of the two views is visible. The URL dialog plays
 * a typed or remembered URL and keeps a newest-first history in the activity's preferences. Both
 * adapters are paused, resumed and stopped along with the activity's lifecycle.
 */
package cn.dravedor.videoplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The launcher: the media store's videos as a grid or a list, and a dialog to play a URL.
 */
public class VideoLibraryActivity extends Activity implements View.OnClickListener {
	private GridView gridView;
	private ListView listView;
	private GridAdapter gridAdapter;
	private ListAdapter listAdapter;
	// The paths of the library's videos, in the order both views show them.
	private ArrayList<String> paths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videolibrary);

		List<MovieInfo> movies = new ArrayList<MovieInfo>();
		// Columns are read by index in this projection's order: name, size, duration, data path. A
		// null cursor leaves both views empty.
		Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE,
						MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATA }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				movies.add(new MovieInfo(cursor.getString(0), cursor.getLong(1), cursor.getLong(2),
						cursor.getString(3)));
				// paths stays index-aligned with movies, so an item's position is also its index
				// here.
				paths.add(cursor.getString(3));
			}
			cursor.close();
		}

		gridView = (GridView) findViewById(R.id.videogGridView);
		listView = (ListView) findViewById(R.id.videoListview);
		gridAdapter = new GridAdapter(this, movies);
		listAdapter = new ListAdapter(this, movies);
		gridView.setAdapter(gridAdapter);
		listView.setAdapter(listAdapter);
		findViewById(R.id.switchbtn).setOnClickListener(this);
		findViewById(R.id.url_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.url_btn) {
			showUrlDialog();
			return;
		}
		// Switches between grid and list; the hidden one drops its queued thumbnails.
		boolean toList = gridView.getVisibility() == View.VISIBLE;
		gridView.setVisibility(toList ? View.GONE : View.VISIBLE);
		listView.setVisibility(toList ? View.VISIBLE : View.GONE);
		((Button) v).setText(toList ? "Grid" : "List");
		if (toList) {
			gridAdapter.clear();
		} else {
			listAdapter.clear();
		}
	}

	/**
	 * Opens the player with the whole library as its list. position must be the index of path in
	 * paths, because the player's previous and next buttons step from it.
	 */
	public void changeMovie(int position, String path) {
		play(path, paths, position);
	}

	private void play(String path, ArrayList<String> list, int position) {
		startActivity(new Intent(this, VideoPlayerActivity.class).putExtra("path", path)
				.putStringArrayListExtra("paths", list).putExtra("position", position));
	}

	/**
	 * The URLs played before are kept newest first, one a line, in the activity's preferences.
	 */
	private void showUrlDialog() {
		View view = getLayoutInflater().inflate(R.layout.urllist, null);
		final EditText input = (EditText) view.findViewById(R.id.inputurl);
		final List<String> urls = new ArrayList<String>(
				Arrays.asList(getPreferences(MODE_PRIVATE).getString("urls", "").split("\n")));
		// An empty history splits into one blank entry, which this drops; remove takes out only
		// the first match.
		urls.remove("");
		final Dialog dialog = new AlertDialog.Builder(this).setView(view).show();

		ListView list = (ListView) view.findViewById(R.id.urllist);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, urls));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				dialog.dismiss();
				// Replaying a remembered URL also moves it to the front of the history.
				playUrl(urls.get(position), urls);
			}
		});
		view.findViewById(R.id.gourl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = input.getText().toString().trim();
				// An empty or malformed URL keeps the input dialog open and shows an error over
				// it.
				if (!URLUtil.isValidUrl(url)) {
					new AlertDialog.Builder(VideoLibraryActivity.this).setTitle(R.string.errortitle)
							.setMessage(R.string.errorurlcontext).setPositiveButton(R.string.errorbutton, null)
							.show();
					return;
				}
				dialog.dismiss();
				playUrl(url, urls);
			}
		});
	}

	private void playUrl(String url, List<String> urls) {
		// Removing before inserting keeps each URL once, e.g. history [b, a] and playing a gives
		// [a, b].
		urls.remove(url);
		urls.add(0, url);
		// commit writes synchronously, so an activity that reads the preferences right afterwards
		// sees the new order.
		getPreferences(MODE_PRIVATE).edit().putString("urls", TextUtils.join("\n", urls)).commit();
		// A URL plays alone, as a one-item list at position 0, so previous and next have nowhere
		// to go.
		play(url, new ArrayList<String>(Collections.singletonList(url)), 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		gridAdapter.resume();
		listAdapter.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		gridAdapter.pause();
		listAdapter.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		gridAdapter.stop();
		listAdapter.stop();
	}
}
