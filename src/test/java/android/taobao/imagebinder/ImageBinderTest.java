/*
 * Binds a backend image through ImagePoolBinder with a listener that shows the drawable itself,
 * returning true from onImageBind. The test then clears the image pool's memory cache with
 * clearCache(2). The handler for that URL must still be in memory afterwards.
 */
package android.taobao.imagebinder;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.taobao.common.TaoSDK;
import android.view.View;
import android.widget.ImageView;

import com.taobao.tao.imagepool.ImagePool;
import com.yunos.dd.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import tvbox.TvBox;

/** A downloaded image that a bind listener shows itself stays held for its view. */
@RunWith(RobolectricTestRunner.class)
public class ImageBinderTest {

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
	public void anImageTheListenerBindsIsKept() {
		TaoSDK.waitInit();
		String url = RuntimeEnvironment.getApplication().getString(R.string.api3_base_url)
				.replace("/rest/api3.do", "/images/shop1.png?listener");
		final List<Drawable> shown = new ArrayList<Drawable>();
		ImagePoolBinder binder = new ImagePoolBinder("ImageBinderTest", RuntimeEnvironment.getApplication(), 1, 2);
		binder.setImageBinderListener(new ImageBinder.ImageBinderListener() {
			public boolean onProgressBind(String url, Drawable progress, View view) {
				return false;
			}

			public boolean onImageBind(String url, boolean isBackground, Drawable drawable, View view) {
				shown.add(drawable);
				// Returning true tells the binder the listener has done the showing; this is the
				// case whose image must stay held.
				return true;
			}
		});
		binder.setImageDrawable(url, new ImageView(RuntimeEnvironment.getApplication()));
		// The download and bind happen off this thread, so the test waits up to ten seconds for
		// the listener to be called.
		assertTrue(TvBox.runUntil(() -> !shown.isEmpty(), 10000));

		// Images no one holds leave the memory cache; the listener's must not.
		ImagePool.instance().clearCache(2);
		// Looked up by the same URL string that was bound.
		assertNotNull(ImagePool.instance().getImageHandlerInMemory(url));
	}
}
