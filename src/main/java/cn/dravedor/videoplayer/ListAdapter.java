/*
 * Shows a list of MovieInfo entries as rows holding a thumbnail, name, size in MB and duration as
 * hh:mm:ss. getView inflates or recycles a row, fills its fields and passes the image view and
 * video path to a single SyncThumbnailExtractor owned by the adapter. A tap anywhere on the row's
 * column layout calls VideoLibraryActivity.changeMovie with that row's position and path. clear,
 * pause, stop and resume just forward to the extractor.
 */
package cn.dravedor.videoplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;

/**
 * list style of the videolistview, include a coulm a image view and a textview
 */
public class ListAdapter extends ArrayAdapter<MovieInfo> {
	private LayoutInflater mInflater;
	/**
	 * Created once here and shared by every row, so all rows' thumbnails go through it.
	 */
	private SyncThumbnailExtractor syncThumbExtractor;
	/**
	 * Used only by the click handler, which casts it to VideoLibraryActivity.
	 */
	private Context context;

	public ListAdapter(Context context, List<MovieInfo> objects) {
		super(context, 0, objects);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		syncThumbExtractor = new SyncThumbnailExtractor();
	}

	/**
	 * Holds a row's child views, stored as the row's tag so a recycled row reuses them.
	 */
	static class ViewHolder {
		TextView displayName;
		ImageView picture;
		TextView size;
		TextView duration;
		LinearLayout colum;

	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MovieInfo item = getItem(position);
		ViewHolder holder;
		// A new row is inflated with a null parent, so the root's layout_* attributes from the
		// layout file are not applied by the inflater.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list, null);
			holder = new ViewHolder();
			holder.displayName = (TextView) convertView.findViewById(R.id.text);
			holder.picture = (ImageView) convertView.findViewById(R.id.image);
			holder.colum = (LinearLayout) convertView
					.findViewById(R.id.listcolum);
			holder.size = (TextView) convertView.findViewById(R.id.size);
			holder.duration = (TextView) convertView
					.findViewById(R.id.duration);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.displayName.setText(item.getDisplayName());
		holder.size.setText(getSize(item.getSize()));
		// Emptied first because a recycled row would otherwise keep showing the previous video's
		// thumbnail.
		holder.picture.setImageDrawable(null);
		holder.duration.setText(getDuration(item.getDuration()));

		syncThumbExtractor.decodeThumbnail(holder.picture, item.getPath());
		// The listener is set on the column layout rather than the image; a context that is not a
		// VideoLibraryActivity throws ClassCastException when tapped.
		holder.colum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				((VideoLibraryActivity) context).changeMovie(
				position, item.getPath());
			}
		});

		return convertView;
	}

	/**
	 * get the file size in Megabyte
	 * 
	 * @param size file size in bytes
	 * @return the file size
	 */
	private String getSize(double size) {
		// For 5,242,880 bytes: 5120 KiB, then 5.0, rounded half up to two places and printed as
		// "5.0MB".
		double cap = size / 1024.0;
		double length = cap / 1024.0;
		double finalLength = new BigDecimal(length).setScale(2,
				BigDecimal.ROUND_HALF_UP).doubleValue();
		return finalLength + "MB";
	}

	/**
	 * get the video file duration
	 * 
	 * @param duration duration in milliseconds
	 * @return the duration as hh:mm:ss
	 */
	public String getDuration(long duration) {
		String s = "";
		// For 45,000 ms: count 45, second 45, min 0, hour 0, giving "00:00:45"; hours of 10 or
		// more are not padded.
		long count = duration / 1000;
		int second = (int) (count % 60);
		int min = (int) ((count / 60) % 60);
		int hour = (int) (count / (3600));
		if (hour <= 0) {
			s += "00:";
		} else if (hour < 10) {
			s = s + "0" + hour + ":";
		} else
			s = s + hour + ":";
		if (min <= 0) {
			s += "00:";
		} else if (min < 10) {
			s = s + "0" + min + ":";
		} else
			s = s + min + ":";
		if (second <= 0) {
			s += "00";
		} else if (second < 10) {
			s = s + "0" + second;
		} else
			s += second;
		return s;
	}

	/**
	 * Replaces ArrayAdapter.clear, so the items stay in the list and only the extractor's clear is
	 * called.
	 */
	@Override
	public void clear() {
		syncThumbExtractor.clear();
	}

	public void pause() {
		// pause the working
		syncThumbExtractor.pause();
	}

	public void stop() {
		syncThumbExtractor.stop();
	}

	public void resume() {
		syncThumbExtractor.resume();
	}

}
