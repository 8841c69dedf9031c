/*
 * Sets up a half-done download of a file the backend serves and runs UpdateDownloader on it. The
 * partial download is a 100-byte file of 'x' markers readable only by its owner, plus a
 * ProgressStore entry saying 100 bytes are done. The listener's calls are recorded in order. The
 * test expects a start event first, a last progress of full/full before DONE with the file's path,
 * and a file that keeps the markers followed by the rest of the server's bytes. The file must end
 * up world-readable, and the store must report needsRestart.
 */
package com.taobao.wireless.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import tvbox.TvBox;
import unnamed.ProgressStore;

/** A broken download from the backend goes on where it stopped and ends with a readable file. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDownloaderTest {

	private static BackendServer server;

	@BeforeClass
	public static void startBackend() throws Exception {
		server = BackendServer.startUnlessRunning(BackendServer.configuredPort());
	}

	@AfterClass
	public static void stopBackend() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void resumesWithRangeReportsProgressAndLeavesReadableFile() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String url = "http://127.0.0.1:" + BackendServer.configuredPort() + "/images/banner1.png";
		// The file the backend serves, read from disk: its length is the expected total and its
		// bytes after offset 100 are the expected tail.
		byte[] whole = Files.readAllBytes(Paths.get("stubs/server/images/banner1.png"));
		// what a download broken after 100 bytes left behind (those bytes marked to tell them apart)
		File part = new File(context.getCacheDir(), "update.apk");
		byte[] kept = new byte[100];
		Arrays.fill(kept, (byte) 'x');
		Files.write(part.toPath(), kept);
		// Read is removed for everyone and then given back to the owner only, so the OTHERS_READ
		// check at the end shows the downloader widened it.
		part.setReadable(false, false);
		part.setReadable(true, true);
		ProgressStore store = new ProgressStore(context, "update");
		store.reset(url);
		store.setFilePath(part.getPath());
		store.setTotalSize(whole.length);
		// The recorded size equals the 100 bytes on disk, so a correct resume fetches only from
		// offset 100 onwards.
		store.setDownloadedSize(100);
		store.setState(1);

		// Listener calls are appended in the order they arrive; runUntil watches the last entry.
		final List<String> heard = new ArrayList<String>();
		UpdateDownloader downloader = new UpdateDownloader();
		downloader.init(context, null, "update", store);
		downloader.setUrl(url);
		downloader.setListener(new UpdateDownloader.Listener() {
			public void onStart() {
				heard.add("start");
			}

			public void onProgress(int downloadBytes, int totalBytes) {
				heard.add(downloadBytes + "/" + totalBytes);
			}

			public void onFinish(String absolutePath, UpdateDownloader.DownloadResult result) {
				heard.add(result + " " + absolutePath);
			}
		});
		downloader.execute();
		TvBox.runUntil(() -> heard.get(heard.size() - 1).startsWith("DONE"), 10000);

		assertEquals("start", heard.get(0));
		// The entry just before DONE must show the whole length, for example 5000/5000 for a
		// 5000-byte file.
		assertEquals(whole.length + "/" + whole.length, heard.get(heard.size() - 2));
		assertEquals("DONE " + part.getPath(), heard.get(heard.size() - 1));
		byte[] expected = whole.clone();
		// The server's bytes with the first 100 replaced by the markers. A download that started
		// over from zero would overwrite the markers and fail this check.
		System.arraycopy(kept, 0, expected, 0, 100);
		assertArrayEquals(expected, Files.readAllBytes(part.toPath()));
		assertTrue(Files.getPosixFilePermissions(part.toPath()).contains(PosixFilePermission.OTHERS_READ));
		assertTrue(store.needsRestart());
	}
}
