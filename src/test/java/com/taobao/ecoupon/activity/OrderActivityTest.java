/*
 * Exercises the order list and an order's detail against the local backend. A session is obtained
 * by calling the gateway's login API directly and is stored in Login and UserInfo. Orders are
 * placed by calling the cart API, and only then is the screen opened. signIn sets the box field
 * and openOrders sets gallery, so tests call them in that order before cardStatus or ids read the
 * gallery. The tests cover paging, the refresh handler, the detail text, cancelling a cash order,
 * paying with a preset pay-client result, and a remote switch that sends payment to a web page.
 */
package com.taobao.ecoupon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.taobao.util.SafeHandler;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.TextView;

import com.taobao.ecoupon.business.OrderOutData;
import com.taobao.ecoupon.model.UserInfo;
import com.taobao.ecoupon.view.order.OrderDetailDialog;
import com.taobao.tao.AlipayActivity;
import com.taobao.tao.login.Login;
import com.yunos.dd.R;
import com.yunos.tv.paysdk.AliTVPayClient;

import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import tvbox.TvBox;
import tvbox.TvBoxSession;
import unnamed.RemoteConfigSyncer;

/** The order list, an order's detail, cancelling and paying, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvBoxSession.TV)
public class OrderActivityTest {
	/**
	 * The remote's centre key acts as OK throughout.
	 */
	private static final int OK = KeyEvent.KEYCODE_DPAD_CENTER;
	private static BackendServer server;
	private TvBox box;
	private Gallery gallery;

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
	 * Polls at most 50 × 200 ms (10 s) and returns the final state, leaving the assertion to the
	 * caller.
	 */
	private boolean until(BooleanSupplier condition) {
		for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
			box.waitFor(200);
		}
		return condition.getAsBoolean();
	}

	private String shown() {
		// Joining with | lets a check such as contains("宫保鸡丁|") match a whole text item rather
		// than the start of a longer one.
		return String.join("|", box.texts());
	}

	/** Calls the gateway with the session, as the account's phone would. */
	private static String gateway(String api, String data) throws Exception {
		// data is JSON, URL-encoded. The sid comes from UserInfo, so the login call itself goes
		// out with whatever sid was held before.
		return new String(new URL("http://127.0.0.1:" + BackendServer.configuredPort() + "/rest/api3.do?v=1.0&api=" + api
				+ "&sid=" + UserInfo.getSid() + "&data=" + URLEncoder.encode(data, "UTF-8")).openStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static String field(String answer, String key) {
		// Takes the first "key":"value" pair whose value is all word characters. An unquoted
		// number or a value with other characters does not match, and the assertion fails showing
		// the whole answer.
		Matcher m = Pattern.compile("\"" + key + "\":\"(\\w+)\"").matcher(answer);
		assertTrue(answer, m.find());
		return m.group(1);
	}

	/** Keeps a new session of the account as the app does when it signs in (SessionHelper, onLoginSuccess). */
	private void signIn(String account, String password) throws Exception {
		String answer = gateway("mtop.user.login", "{\"account\":\"" + account + "\",\"password\":\"" + password + "\"}");
		Login login = Login.getInstance(null);
		// nick, userId and sid all come from the same login answer. The TvBox is created
		// afterwards, so screens opened in it see this session.
		login.setSid(field(answer, "sid"));
		login.setNick(field(answer, "nick"));
		UserInfo.resetUserInfo(field(answer, "nick"), field(answer, "userId"), null, field(answer, "sid"));
		box = new TvBox();
	}

	/** Places an order of one 宫保鸡丁 at 西湖小厨 for tomorrow noon: a field of the answer. */
	private static String place(String addressId, int payType, String key) throws Exception {
		// The date part comes from LocalDate.toString (yyyy-MM-dd) for tomorrow, followed by
		// 12:00. Tests place payType 1 for the cash order they cancel and 0 for the orders they
		// pay.
		return field(gateway("mtop.life.diandian.optionCart", "{\"storeId\":\"2001\",\"info\":\"200101:1\",\"option\":2,"
				+ "\"addressId\":\"" + addressId + "\",\"payType\":" + payType + ",\"time\":\"" + LocalDate.now().plusDays(1) + " 12:00\"}"), key);
	}

	/** Opens the order list (as the home screen does), and with a first key OK the newest order's detail. */
	private void openOrders(Intent intent, boolean detail) {
		// A null intent opens the list plainly. gallery is read right after start, so it belongs
		// to the screen that start brought to the front.
		box.start(intent != null ? intent : new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class));
		gallery = (Gallery) box.front().findViewById(R.id.gallery);
		// The list is filled from the server after start, so an empty gallery is waited out.
		assertTrue(until(() -> gallery.getCount() > 0));
		if (detail) {
			box.key(OK);
			// 合计 (the total) appears only once the detail dialog has its content.
			assertTrue(until(() -> shown().contains("合计")));
		}
	}

	private String cardStatus() {
		return ((TextView) gallery.getSelectedView().findViewById(R.id.orderStatus)).getText().toString();
	}

	private Set<String> ids() {
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < gallery.getCount(); i++) {
			// The ids go into a set, so a repeated order would not add to it; the paging test
			// compares the count and the set separately.
			ids.add(((OrderOutData) gallery.getItemAtPosition(i)).getOrderId());
		}
		return ids;
	}

	@Test
	public void listShowsEachOrderOncePagesNearTheEndAndOpensThePlacedOrder() throws Exception {
		signIn("bob", "bob123");
		List<String> placed = new ArrayList<String>();
		// 40 orders: more than the first page, which the next asserts show holds 36.
		for (int i = 0; i < 40; i++) {
			placed.add(place("5004", 1, "bizOrderId"));
		}
		// As the home screen opens the list after an order was placed.
		openOrders(new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class)
				.putExtra(OrderActivity.SHOW_FIRST_ORDER, true).putExtra(OrderActivity.INTENT_KEY_ORDER_ID, placed.get(38)), false);
		assertEquals(36, gallery.getCount());
		assertTrue(box.dialog() instanceof OrderDetailDialog);
		assertEquals(1, gallery.getSelectedItemPosition());
		box.key(KeyEvent.KEYCODE_BACK);
		assertEquals("待商家接单", cardStatus());
		assertEquals(box.front().getColor(R.color.DdtTextBlack),
				((TextView) gallery.getSelectedView().findViewById(R.id.orderStatus)).getCurrentTextColor());
		assertTrue(shown(), shown().contains("宫保鸡丁|") && shown().contains("￥33|"));

		// 17 RIGHT presses move the selection from position 1 to 18 of 36; the wait shows this
		// loads the remaining 4 orders.
		for (int i = 0; i < 17; i++) {
			box.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		assertTrue(until(() -> gallery.getCount() == 40));
		// A count of 40 plus equal sets means each placed order shows exactly once and no other
		// order appears.
		assertEquals(new HashSet<String>(placed), ids());

		// The manage dialog reloads the list when it closes: page 1 again, no detail, and paging goes on.
		box.click(box.front().findViewById(R.id.manage_btn));
		box.key(OK);
		assertTrue(until(() -> gallery.getCount() == 36));
		assertEquals(null, box.dialog());
		box.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(until(() -> gallery.getCount() == 40));
		assertEquals(new HashSet<String>(placed), ids());
	}

	@Test
	public void refreshReleasesTheScreensOldHandlerAndShowsTheListAgain() throws Exception {
		signIn("bob", "bob123");
		place("5004", 1, "bizOrderId");
		openOrders(null, false);
		OrderActivity screen = (OrderActivity) box.front();
		// Keeps the handler held before the refresh. Afterwards it must refuse messages, which
		// sendEmptyMessage reports by returning false.
		SafeHandler old = screen.mBaseHandler;
		screen.onRefreshBtnClicked(null);
		box.settle();
		assertFalse(old.sendEmptyMessage(0));
		// The gallery is looked up again from the front activity after the refresh rather than
		// reused.
		gallery = (Gallery) box.front().findViewById(R.id.gallery);
		assertTrue(until(() -> gallery.getCount() > 0));
	}

	@Test
	public void detailShowsTheOrderWithItsAction() throws Exception {
		signIn("alice", "alice123");
		place("5001", 0, "bizOrderId");
		openOrders(null, true);
		String day = LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("MM月dd日"));
		// The dish at ¥28×1 plus the ¥5 delivery fee gives the ￥33 total.
		for (String text : new String[] { "张丽", "13800000001", "杭州西湖区文三路 90 号 3 单元 501", "配送时间：" + day + " 12:00",
				"西湖小厨", "0571-88000001", "宫保鸡丁", "¥28×1", "配送费", "¥5", "￥33" }) {
			// The '  ' prefix makes each text match a whole shown item, not part of a longer one.
			assertTrue(text + " in " + shown(), box.texts().contains("  " + text));
		}
		// An unpaid online order offers 去付款 (pay) as its action.
		assertTrue(shown(), box.texts().contains("> 去付款"));
	}

	@Test
	public void cashOrderWaitingForTheSellerIsCancelledAfterConfirming() throws Exception {
		signIn("alice", "alice123");
		place("5001", 1, "bizOrderId");
		openOrders(null, true);
		// A cash order waiting for the seller offers cancelling instead of paying.
		assertTrue(shown(), box.texts().contains("> 取消订单"));
		box.key(OK);
		assertTrue(shown(), box.texts().contains("  确定要取消这个外卖订单？"));
		box.key(OK);
		// Waits until the status reads closed and the cancel action is gone.
		assertTrue(shown(), until(() -> shown().contains("订单关闭") && !shown().contains("取消订单")));
		assertEquals("取消订单成功!", ShadowToast.getTextOfLatestToast());
		box.key(KeyEvent.KEYCODE_BACK);
		// After BACK, the list card shows the same new status.
		assertEquals("订单关闭", cardStatus());
	}

	@Test
	public void payingEndsUnpaidUnlessThePayServiceSaysPaid() throws Exception {
		signIn("alice", "alice123");
		String trade = place("5001", 0, "alipayStreamId");
		openOrders(null, true);
		box.key(OK);
		// With no preset result, paying ends in the 支付失败 toast and the pay action stays.
		assertTrue(until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()) && box.texts().contains("> 去付款")));

		// The second attempt sets both sides: the pay client's next result and the trade's paid
		// state on the backend.
		AliTVPayClient.setNextResultForTest(true, "已支付");
		server.paid(trade); // as the pay service tells the seller's server
		box.key(OK);
		assertTrue(shown(), until(() -> shown().contains("等待商家接单")));
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		box.key(KeyEvent.KEYCODE_BACK);
		// The card's status text (待商家接单) differs from the detail's (等待商家接单).
		assertEquals("待商家接单", cardStatus());
	}

	@Test
	public void payPageOpensWhenTheRemoteSwitchSaysSo() throws Exception {
		signIn("alice", "alice123");
		String trade = place("5001", 0, "alipayStreamId");
		openOrders(null, true);
		// payFlowSwitch is shared static config, set only while OK is handled and reset in finally
		// so other tests keep the default path 0.
		RemoteConfigSyncer.getConfig().payFlowSwitch = 2;
		try {
			box.key(OK);
		} finally {
			RemoteConfigSyncer.getConfig().payFlowSwitch = 0;
		}
		assertTrue(String.valueOf(box.front()), box.front() instanceof AlipayActivity);
		// The expected page is the configured pay URL with the trade id appended, then &s_id= and
		// the session id.
		assertEquals(box.front().getString(R.string.alipay_pay_url) + trade + "&s_id=" + UserInfo.getSid(),
				((WebView) box.front().findViewById(R.id.alipay_web_view)).getUrl());
	}
}
