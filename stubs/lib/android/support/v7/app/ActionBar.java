// Stand-in for appcompat-v7's ActionBar: each call goes to the platform android.app.ActionBar.
package android.support.v7.app;

public class ActionBar {
	private final android.app.ActionBar mPlatform;

	ActionBar(android.app.ActionBar platform) {
		mPlatform = platform;
	}

	boolean wraps(android.app.ActionBar platform) {
		return mPlatform == platform;
	}

	public void show() {
		mPlatform.show();
	}

	public void hide() {
		mPlatform.hide();
	}

	public void setTitle(CharSequence title) {
		mPlatform.setTitle(title);
	}

	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		mPlatform.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	public void setDisplayShowHomeEnabled(boolean showHome) {
		mPlatform.setDisplayShowHomeEnabled(showHome);
	}

	public void setDisplayShowCustomEnabled(boolean showCustom) {
		mPlatform.setDisplayShowCustomEnabled(showCustom);
	}
}
