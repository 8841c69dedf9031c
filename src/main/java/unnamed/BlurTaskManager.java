package unnamed;

import android.widget.ImageView;

/**
 * Keeps the image view that serves as the blur layer of a screen (the menu screen's shadow_effect).
 */
public class BlurTaskManager {
	private ImageView mTarget;

	public BlurTaskManager() {
	}

	public void attachTo(ImageView target) {
		mTarget = target;
	}
}
