/*
 * Turns a list of MovieInfo entries into grid cells, each showing the name, the size in MB, the
 * duration as hh:mm:ss and a thumbnail. getView builds or recycles a cell, fills its text, then
 * gives the image view and video path to one SyncThumbnailExtractor shared by every cell. Tapping
 * a thumbnail calls back into the hosting VideoLibraryActivity with the item's position and path.
 * clear, pause, stop and resume only forward to that extractor, so the owner controls thumbnail
 * work through the adapter.
 */
package cn.dravedor.videoplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;

public class GridAdapter extends ArrayAdapter<MovieInfo> {
    private LayoutInflater mInflater;
    /**
     * One extractor per adapter, shared by all cells this adapter binds.
     */
    private SyncThumbnailExtractor syncThumbExtractor;
    /**
     * Kept so the click handler can cast it to VideoLibraryActivity.
     */
    private  Context context;

    public GridAdapter(Context context, List<MovieInfo> objects) {
        super(context, 0, objects);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        syncThumbExtractor = new SyncThumbnailExtractor();
    }

    
    /**
     * Caches a cell's child views in its tag so a recycled cell skips findViewById.
     */
    static class ViewHolder {
    	TextView displayName;
    	ImageView picture;
    	TextView size;
    	TextView duration;
    	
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
    	// Inflating with a null parent means the layout's root layout_* attributes are not applied
    	// by the inflater.
    	if(convertView == null) {
    		convertView = mInflater.inflate(R.layout.gridview, null);
    		holder = new ViewHolder();
    		holder.displayName = (TextView)convertView.findViewById(R.id.text);
    		holder.picture = (ImageView)convertView.findViewById(R.id.image);
    		holder.size = (TextView)convertView.findViewById(R.id.size);
    		holder.duration = (TextView)convertView.findViewById(R.id.duration);
    		convertView.setTag(holder);
    	} else {
    		holder = (ViewHolder) convertView.getTag();
    	}
    	
    	holder.displayName.setText(item.getDisplayName());
    	holder.size.setText(getSize(item.getSize()));
    	// A recycled cell still holds the previous item's picture, so it is emptied before the new
    	// thumbnail is requested.
    	holder.picture.setImageDrawable(null);
    	holder.duration.setText(getDuration(item.getDuration()));
    
    	syncThumbExtractor.decodeThumbnail(holder.picture, item.getPath());
    	
    	// The adapter must have been built with a VideoLibraryActivity as context, or this cast
    	// throws on click; position and item are captured at bind time.
    	holder.picture.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((VideoLibraryActivity)context).changeMovie(position, item.getPath());
			}
		});

        return convertView;
    }
    
    /**
     * get file size in megabytes
     * @param size file size in bytes
     * @return the file size
     */
    private String getSize(double size) {
    	// Two divisions by 1024 give MiB; for 1,572,864 bytes this is 1.5, and since doubleValue
    	// drops trailing zeros the text is "1.5MB", not "1.50MB".
    	double cap = size / 1024.0;
    	double length = cap / 1024.0;
    	double finalLength = new BigDecimal(length).
        setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    	return finalLength + "MB";
    }
    
    /**
     * get file duration
     * @param duration duration in milliseconds
     * @return the file video duration
     */
    public static String getDuration(long duration) {
    	String s = "";
    	// Integer division drops the milliseconds; 3,725,000 ms gives count 3725, so second 5, min
    	// 2, hour 1, producing "01:02:05".
    	long count = duration/1000;
    	int second = (int)(count%60);
    	int min = (int)((count/60)%60);
    	int hour = (int)(count/(3600));
    	// Hours under 10 get a leading zero, hours of 10 or more are printed in full, and zero or
    	// negative parts print as "00".
    	if (hour <= 0) {
    		s += "00:";
    	}
    	else if (hour < 10) {
    		s = s + "0" + hour + ":";
    	} else 
    		s = s + hour +":";
    	if (min <= 0) {
    		s += "00:";
    	}
    	else if (min < 10) {
    		s = s + "0" + min + ":";
    	}
    	else
    		s = s + min +":";
    	if (second <= 0) {
    		s += "00";
    	}
    	else if (second < 10) {
    		s = s + "0" + second;
    	}
    	else
    		s += second;
    	return s;
    }    
    
    /**
     * Overrides ArrayAdapter.clear, so the item list is left untouched and only the extractor's
     * clear is called.
     */
    @Override
    public void clear() {
    	syncThumbExtractor.clear();
    }

    public void pause() {
//pause work 
        syncThumbExtractor.pause();
    }

    public void stop() {
    	syncThumbExtractor.stop();
    }

    public void resume() {
    	syncThumbExtractor.resume();
    }
}
