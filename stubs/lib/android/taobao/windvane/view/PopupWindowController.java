// Stand-in for the WindVane SDK's PopupWindowController: a small menu in a popup window over a
// view; each item is a text whose view carries the text as its tag for the click listener.
package android.taobao.windvane.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class PopupWindowController {
	private final View parent;
	private final PopupWindow popup;

	public PopupWindowController(Context context, View parent, String[] tags, View.OnClickListener listener) {
		this.parent = parent;
		LinearLayout menu = new LinearLayout(context);
		menu.setOrientation(LinearLayout.VERTICAL);
		menu.setBackgroundColor(Color.WHITE);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		for (String tag : tags) {
			TextView item = new TextView(context);
			item.setText(tag);
			item.setTag(tag);
			item.setTextColor(Color.BLACK);
			item.setPadding(pad * 2, pad, pad * 2, pad);
			item.setFocusable(true);
			item.setOnClickListener(listener);
			menu.addView(item);
		}
		popup = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(true);
	}

	public void show() {
		popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	public void hide() {
		popup.dismiss();
	}
}
