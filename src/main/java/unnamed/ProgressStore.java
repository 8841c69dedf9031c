package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * The saved progress of one download (one store per file to fetch), kept in SharedPreferences so
 * that a broken download resumes with a Range request after a restart of the app: the url, the
 * file it goes to, the total and downloaded sizes, the state (1 started, 2 done) and whether the
 * last error spoilt the file.
 */
public class ProgressStore {
	private static final String KEY_URL = "url";
	private static final String KEY_PATH = "path";
	private static final String KEY_TOTAL = "total";
	private static final String KEY_DOWNLOADED = "downloaded";
	private static final String KEY_STATE = "state";
	private static final String KEY_ERROR = "error";
	private final SharedPreferences prefs;

	public ProgressStore(Context context, String name) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * True unless a started download left a part of its file to go on from: never started,
	 * finished, spoilt by an error, or its file is gone.
	 */
	public boolean needsRestart() {
		// Only state 1 can resume. The error flag stays set until reset clears it.
		if (prefs.getInt(KEY_STATE, 0) != 1 || prefs.getBoolean(KEY_ERROR, false)) {
			return true;
		}
		String path = prefs.getString(KEY_PATH, null);
		// Nothing has been written yet when downloaded is 0, so there is nothing to go on from.
		return path == null || !new File(path).isFile() || prefs.getLong(KEY_DOWNLOADED, 0) <= 0;
	}

	/** Forgets all progress and starts over for url. */
	public void reset(String url) {
		// The store is cleared first so that the old path, sizes, state and error flag do not
		// carry over to the new url. commit keeps this in place before the download starts.
		prefs.edit().clear().putString(KEY_URL, url).commit();
	}

	/** The file of url's download, null when none is saved or the store is for another url. */
	public String getFilePath(String url) {
		// The store holds a single url. A path saved for another url belongs to a different
		// download.
		if (url == null || !url.equals(prefs.getString(KEY_URL, null))) {
			return null;
		}
		return prefs.getString(KEY_PATH, null);
	}

	public void setFilePath(String path) {
		prefs.edit().putString(KEY_PATH, path).commit();
	}

	public long getTotalSize() {
		return prefs.getLong(KEY_TOTAL, 0);
	}

	public void setTotalSize(long size) {
		prefs.edit().putLong(KEY_TOTAL, size).commit();
	}

	public long getDownloadedSize() {
		return prefs.getLong(KEY_DOWNLOADED, 0);
	}

	/**
	 * apply keeps the size in memory at once. A process killed before the background write can
	 * therefore keep a size below what the file holds.
	 */
	public void setDownloadedSize(long size) {
		// Called for every chunk written: apply keeps the value at once and writes it in the
		// background.
		prefs.edit().putLong(KEY_DOWNLOADED, size).apply();
	}

	public void setState(int state) {
		prefs.edit().putInt(KEY_STATE, state).commit();
	}

	/**
	 * terrible: the file or the answer went wrong, so the next download starts over; otherwise
	 * (the network failed) it goes on from where it stopped.
	 */
	public void markError(boolean terrible) {
		// A network failure writes nothing, so state stays 1 and needsRestart lets the download
		// resume.
		if (terrible) {
			prefs.edit().putBoolean(KEY_ERROR, true).commit();
		}
	}
}
