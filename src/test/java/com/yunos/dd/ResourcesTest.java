/*
 * Checks, with a plain Application, that fixed ids in R equal the given hex constants and resolve
 * through a Context. It covers a string read by its number, the API base URL, a layout holding the
 * cart-clear button, a styleable attribute id and a positive dimension.
 */
package com.yunos.dd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The pinned resource ids of the first commit resolve through a Context at their numbers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesTest {

	@Test
	public void pinnedIdsResolve() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(0x7f0a0034, R.string.push_start_intent);
		assertEquals("push_start_intent", context.getString(0x7f0a0034));
		// A local address; the start-up test compares TaoApplication.apiBaseUrl with this same
		// resource.
		assertEquals("http://127.0.0.1:8090/rest/api3.do", context.getString(R.string.api3_base_url));
		// Inflated by number with no parent; finding the button by R.id ties the layout number to
		// the view ids inside it.
		View dialog = LayoutInflater.from(context).inflate(0x7f030023, null);
		assertNotNull(dialog.findViewById(R.id.cart_clear_dialog_clear));
		assertEquals(0x7f01006b, R.styleable.labelAttr[0]);
		assertTrue(context.getResources().getDimensionPixelSize(0x7f080058) > 0);
	}
}
