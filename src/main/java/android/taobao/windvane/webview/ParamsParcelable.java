package android.taobao.windvane.webview;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How HybridViewController builds its views: pull-to-refresh, navigation bar, loading view and
 * the JavaScript bridge. It can travel in an Intent (BaseHybridActivity reads it from the extra
 * PARAMS). Defaults: no pull-to-refresh, no navigation bar, loading view shown, bridge on.
 */
public class ParamsParcelable implements Parcelable {
	private boolean supportPullRefresh = false;
	private boolean navBarEnabled = false;
	private boolean showLoading = true;
	private boolean jsbridgeEnabled = true;

	public ParamsParcelable() {
	}

	/**
	 * Reads in the order writeToParcel writes; a new field must go at the same place in both, or
	 * every later field gets a shifted value.
	 */
	private ParamsParcelable(Parcel in) {
		supportPullRefresh = in.readInt() != 0;
		navBarEnabled = in.readInt() != 0;
		showLoading = in.readInt() != 0;
		jsbridgeEnabled = in.readInt() != 0;
	}

	public boolean isSupportPullRefresh() {
		return supportPullRefresh;
	}

	public boolean isNavBarEnabled() {
		return navBarEnabled;
	}

	public boolean isShowLoading() {
		return showLoading;
	}

	public boolean isJsbridgeEnabled() {
		return jsbridgeEnabled;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Booleans go as ints, 1 for true; any nonzero value reads back as true.
		dest.writeInt(supportPullRefresh ? 1 : 0);
		dest.writeInt(navBarEnabled ? 1 : 0);
		dest.writeInt(showLoading ? 1 : 0);
		dest.writeInt(jsbridgeEnabled ? 1 : 0);
	}

	public static final Parcelable.Creator<ParamsParcelable> CREATOR = new Parcelable.Creator<ParamsParcelable>() {
		@Override
		public ParamsParcelable createFromParcel(Parcel in) {
			return new ParamsParcelable(in);
		}

		@Override
		public ParamsParcelable[] newArray(int size) {
			return new ParamsParcelable[size];
		}
	};
}
