// Stand-in for the WindVane SDK's FileManager: copies a stream into a file (parent folders are
// made); the stream is read to its end but not closed.
package android.taobao.windvane.file;

import android.taobao.windvane.util.TaoLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileManager {

	/** True when the whole stream was written; a failed copy leaves no partial file. */
	public static boolean copyFile(InputStream in, File file) {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try (OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (IOException e) {
			TaoLog.e("FileManager", "copyFile to " + file + " failed: " + e);
			file.delete();
			return false;
		}
	}
}
