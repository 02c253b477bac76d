/*
 * Answers every query with name-sorted rows for the folder's video files, finding each duration by
 * walking MP4 boxes into moov to mvhd.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Stand-in for the device's media store (registered for MediaStore.AUTHORITY): lists the video
 * files of one folder as the device's scanner would, with the duration read from each file's MP4
 * header.
 */
public class MediaStoreProvider extends ContentProvider {
	public File folder;

	/**
	 * Selection, args and order are ignored here, unlike the device's media store, which applies
	 * them.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor cursor = new MatrixCursor(projection);
		File[] files = folder.listFiles();
		Arrays.sort(files);
		for (File file : files) {
			if (!file.getName().matches("(?i).*\\.(mp4|m4v|3gp|mkv|webm)")) {
				continue;
			}
			MatrixCursor.RowBuilder row = cursor.newRow();
			row.add("_display_name", file.getName()).add("_size", file.length())
					.add("duration", duration(file)).add("_data", file.getAbsolutePath());
		}
		return cursor;
	}

	/** The duration in ms that the file's moov/mvhd box gives, or 0 where it has none. */
	public static long duration(File file) {
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			long pos = 0, end = in.length();
			byte[] type = new byte[4];
			while (pos + 8 <= end) {
				in.seek(pos);
				long size = in.readInt() & 0xffffffffL;
				in.readFully(type);
				String name = new String(type, "ISO-8859-1");
				if (name.equals("moov")) {
					end = pos + size;
					pos += 8;
				} else if (name.equals("mvhd")) {
					int version = in.read();
					in.skipBytes(version == 1 ? 19 : 11);
					long scale = in.readInt() & 0xffffffffL;
					long length = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
					return scale == 0 ? 0 : length * 1000 / scale;
				} else {
					size = size == 1 ? in.readLong() : size;
					if (size < 8) {
						return 0;
					}
					pos += size;
				}
			}
		} catch (IOException e) {
		}
		return 0;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
