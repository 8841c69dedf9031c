/*
 * Supplies the two telephony content URIs for the preferred APN: the standard carriers table and a
 * carriers_gemini table.
 */
package unnamed;

import android.net.Uri;
import android.taobao.util.ApnUriGetter;

public class ApnUriProvider implements ApnUriGetter {

    @Override
    public Uri[] getUriList() {
        return new Uri[]{Uri.parse("content://telephony/carriers/preferapn"),
                         Uri.parse("content://telephony/carriers_gemini/preferapn")};
    }
}
