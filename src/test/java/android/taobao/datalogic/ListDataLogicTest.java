/*
 * Runs ListDataLogic over a DataSourceImpl whose MTOPListConnectorHelper reads storeList pages
 * from the gateway, one shop a page and two pages held. It checks both the adapter's names and the
 * order of StateListener calls. One test pages forward past the window, back, and refreshes, then
 * reads the saved first page with the gateway unreachable. Another parses an empty page, and a
 * third checks that a saved first page is followed by the fresh one.
 */
package android.taobao.datalogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.taobao.apirequest.MTOPListConnectorHelper;
import android.taobao.cache.Cache;
import android.taobao.common.TaoSDK;
import android.taobao.common.dataobject.ItemDataObject;
import android.taobao.common.dataobject.PageDataObject;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.ecoupon.business.ShopListOutData;
import com.yunos.dd.R;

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

/** A shop list pages through the gateway into its adapter, one shop a page, two pages in memory. */
@RunWith(RobolectricTestRunner.class)
public class ListDataLogicTest {

	private static BackendServer server;

	public static class Shops {
		public String API_NAME = "mtop.life.diandian.takeoutStoreList";
		public String VERSION = "1.0";
		public String city = "330100";
	}

	public static class Envelope {
		public String[] ret;
		public Page data;
	}

	public static class Page {
		public List<ShopListOutData> storeList;
		public int totalCount;
	}

	/** The adapter: the shop names it holds, and how often it was told they changed. */
	static class Names extends ListBaseAdapter {
		/**
		 * Counts notifyDataSetChanged calls in place of the real notification; getView is never
		 * needed because nothing is drawn.
		 */
		int changes;

		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}

		@Override
		public void notifyDataSetChanged() {
			changes++;
		}

		List<String> names() {
			List<String> names = new ArrayList<String>();
			// dataList is the adapter's own list; each item's data is cast to ShopListOutData, the
			// element type of Page.storeList.
			for (ItemDataObject item : dataList) {
				names.add(((ShopListOutData) item.getData()).getStoreName());
			}
			return names;
		}
	}

	/** What the list told: "data", "error" and "end", in order. */
	static class Heard implements StateListener {
		/**
		 * await(n) waits for n entries in total since the listener was made, not for n new ones.
		 */
		final List<String> told = new ArrayList<String>();

		public void startReceive() {
		}

		public void loadFinish() {
			told.add("end");
		}

		public void dataReceived() {
			told.add("data");
		}

		public void error(String code, String msg) {
			told.add("error");
		}

		public void needUpdateSelection(int delta, int mode, int pos) {
		}

		void await(int count) {
			// Passing told as the message shows what had arrived when the ten seconds ran out.
			assertTrue(told.toString(), TvBox.runUntil(() -> told.size() >= count, 10000));
		}
	}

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

	/**
	 * Lists made with the same cacheKey share what is saved, which the third test finds under
	 * "ListDataLogic" plus that key.
	 */
	private static ListDataLogic shopList(Names adapter, Heard heard, String baseUrl, String cacheKey) {
		MTOPListConnectorHelper helper = new MTOPListConnectorHelper(Envelope.class, baseUrl);
		helper.setInputObj(new Shops());
		helper.setDataListKey("storeList");
		helper.setTotalNumKey("totalCount");
		DataSourceImpl source = new DataSourceImpl(helper, DataSourceImpl.TMP_CACHE, RuntimeEnvironment.getApplication(),
				PageDataObject.class);
		source.setCachePolicyFlag(0x40);
		ListDataLogic list = new ListDataLogic(adapter, source, 2, null);
		// One item a page and two pages kept mean the adapter holds at most two names, which the
		// window checks below rely on.
		list.setPageSize(1);
		list.setPageCapacity(2);
		list.setCacheKey(cacheKey);
		list.setStateListener(heard);
		return list;
	}

	@Test
	public void pagesGoForwardAndBackWithinTheWindowAndTheFirstComesFromTheCache() {
		TaoSDK.waitInit();
		String gateway = RuntimeEnvironment.getApplication().getString(R.string.api3_base_url);
		Names adapter = new Names();
		Heard heard = new Heard();
		ListDataLogic list = shopList(adapter, heard, gateway, "shops");
		// Each page is awaited before the next request, one "data" per page.
		list.nextPage();
		heard.await(1);
		list.nextPage();
		heard.await(2);
		List<String> firstTwo = adapter.names();
		assertEquals(2, firstTwo.size());

		// A third page pushes the first out of memory; going back brings it again.
		list.nextPage();
		heard.await(3);
		// The window now holds pages two and three: the old second name comes first, and the new
		// second is not the dropped first name.
		assertEquals(firstTwo.get(1), adapter.names().get(0));
		assertNotEquals(firstTwo.get(0), adapter.names().get(1));
		// The total comes from the answer's totalCount, four shops here.
		assertEquals(4, list.getTotalNum());
		int changes = adapter.changes;
		list.prePage();
		heard.await(4);
		assertEquals(firstTwo, adapter.names());
		assertTrue(adapter.changes > changes);
		// refresh starts again from the first page, leaving one name.
		list.refresh();
		heard.await(5);
		assertEquals(firstTwo.subList(0, 1), adapter.names());

		// Without the gateway a new list still shows the first page it saved.
		Names offline = new Names();
		Heard offlineHeard = new Heard();
		// Nothing is expected to answer on port 1, so the saved page arrives as "data" and the
		// failed request then gives "error".
		shopList(offline, offlineHeard, "http://127.0.0.1:1/rest/api3.do", "shops").nextPage();
		offlineHeard.await(2);
		assertEquals(Arrays.asList("data", "error"), offlineHeard.told);
		assertEquals(firstTwo.subList(0, 1), offline.names());
	}

	@Test
	public void anEmptyPageKeepsItsTotal() {
		TaoSDK.waitInit();
		MTOPListConnectorHelper helper = new MTOPListConnectorHelper(Envelope.class, "http://127.0.0.1/rest/api3.do");
		helper.setInputObj(new Shops());
		helper.setDataListKey("storeList");
		helper.setTotalNumKey("totalCount");
		// syncPaser parses the given body directly, so the page is built without a request.
		PageDataObject page = (PageDataObject) helper.syncPaser(
				"{\"ret\":[\"SUCCESS::ok\"],\"data\":{\"storeList\":[],\"totalCount\":0}}".getBytes());
		assertTrue(page.isSuccess());
		assertEquals(0, page.totalnum);
	}

	@Test
	public void aSavedFirstPageGivesWayToTheFreshOne() {
		TaoSDK.waitInit();
		String gateway = RuntimeEnvironment.getApplication().getString(R.string.api3_base_url);
		shopList(new Names(), new Heard(), gateway, "fresh").nextPage();
		// The second list is made only after the first page is saved under that key; otherwise it
		// could start with nothing saved.
		assertTrue(TvBox.runUntil(() -> Cache.getPersistedObj("ListDataLogicfresh", PageDataObject.class) != null, 10000));
		Names again = new Names();
		Heard heard = new Heard();
		shopList(again, heard, gateway, "fresh").nextPage();
		heard.await(2);
		// Two "data" calls, the saved page and then the fresh one, and the fresh one takes its
		// place, so one name remains.
		assertEquals(Arrays.asList("data", "data"), heard.told);
		assertEquals(1, again.names().size());
	}
}
