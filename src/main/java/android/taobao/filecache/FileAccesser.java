package android.taobao.filecache;

import android.taobao.util.TaoLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Whole-file reads and writes.
 */
public class FileAccesser {
	private static final String TAG = "FileAccesser";

	/**
	 * The file's bytes, or null when it is missing or cannot be read.
	 */
	public static byte[] read(String fileName) {
		File file = new File(fileName);
		if (!file.isFile()) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			FileChannel channel = in.getChannel();
			// The whole file goes into one array of the size the channel gives at open.
			ByteBuffer buffer = ByteBuffer.allocate((int) channel.size());
			// A read may fill only part of the buffer; the loop stops when it is full or at end of
			// file.
			while (buffer.hasRemaining() && channel.read(buffer) >= 0) {
			}
			return buffer.array();
		} catch (IOException e) {
			TaoLog.Loge(TAG, "read " + fileName + " failed: " + e);
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Replaces the file with the buffer's remaining bytes, making its folder when missing.
	 * Returns false when that fails.
	 */
	public static boolean write(String fileName, ByteBuffer data) {
		File file = new File(fileName);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			// When the folder cannot be made, opening the stream below fails and write returns
			// false.
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			FileChannel channel = out.getChannel();
			// A channel write may take only part of the buffer, hence the loop; the buffer's
			// position ends at its limit.
			while (data.hasRemaining()) {
				channel.write(data);
			}
			// Makes the bytes reach storage before true is returned.
			out.getFD().sync();
			return true;
		} catch (IOException e) {
			TaoLog.Loge(TAG, "write " + fileName + " failed: " + e);
			return false;
		} finally {
			close(out);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
