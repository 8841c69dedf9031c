/*
 * FileInputStream whose close swallows IOException and reports it as a tracking event carrying the
 * opened path.
 */
package android.taobao.windvane.cache;

import android.taobao.windvane.stat.UserTrackUtil;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CacheFileInputStream extends FileInputStream {
	private String name;
	
	public CacheFileInputStream(String path) throws FileNotFoundException {
		super(path);
		name = path;
	}
	
	public CacheFileInputStream(FileDescriptor fd) {
		// name stays null for streams opened from a descriptor, so their failure events carry a
		// null path.
		super(fd);
	}
	
	public void close() {
		try {
			super.close();
		} catch(IOException e) {
			UserTrackUtil.commitEvent("Page_WindVane", 
					21042, 
					"FileInputStream close exception", name, "", "");
		}
		// Cleared after close, so a later failing close reports a null path.
		name = null;
	}
}
