package cn.dravedor.videoplayer;

/**
 * One video of the media store, as the library's adapters show it.
 */
public class MovieInfo {
	private String displayName;
	private long size;
	private long duration;
	private String path;

	public MovieInfo(String displayName, long size, long duration, String path) {
		this.displayName = displayName;
		this.size = size;
		this.duration = duration;
		this.path = path;
	}

	public String getDisplayName() {
		return displayName;
	}

	/** size in bytes */
	public long getSize() {
		return size;
	}

	/** duration in milliseconds */
	public long getDuration() {
		return duration;
	}

	public String getPath() {
		return path;
	}
}
