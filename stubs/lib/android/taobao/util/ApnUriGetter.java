// Stand-in for the Taobao SDK's ApnUriGetter: the content URIs NetWork.supportWap reads the APN from.
package android.taobao.util;

import android.net.Uri;

public interface ApnUriGetter {
	Uri[] getUriList();
}
