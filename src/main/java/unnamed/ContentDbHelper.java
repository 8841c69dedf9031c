/*
 * Wraps ContentResolver access. query2 reads the requested columns of every row at a URI into
 * PairBean objects, and insert2 writes a map of string pairs as one new row.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 通过ContentResolver查询和插入数据的方法封装在这个类之中。
 *
 */
public final class ContentDbHelper {

    /**
     * Each row becomes a map from column name to string value, which BeanUtil.populateBean copies
     * into a new PairBean. A null cursor, no rows or an exception returns whatever list was built
     * so far, often empty, and the finally block closes the cursor on every path.
     */
    public static List query2(Context context, Uri uri, String[] columns) {
        List result = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, columns, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        PairBean pair = new PairBean();
                        Map row = new HashMap();
                        for (int i = 0; i < columns.length; i++) {
                            // A column missing from the cursor gives index -1, and getString then
                            // throws, ending the read with the rows already collected.
                            row.put(columns[i], cursor.getString(cursor.getColumnIndex(columns[i])));
                        }
                        BeanUtil.populateBean(pair, row);
                        result.add(pair);
                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            Logger.logError("err", "cusorErr");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns false for an empty or null map, when a key or value isn't a String, or when the
     * insert throws. True only means insert returned without throwing, since the Uri it returns is
     * not checked.
     */
    public static boolean insert2(Context context, Uri uri, Map indexs) {
        boolean r = true;
        try {
            ContentValues v = new ContentValues();
            if (indexs.isEmpty()) {
                r = false;
            } else {
                for (Iterator it = indexs.entrySet().iterator(); it.hasNext();) {
                    Map.Entry e = (Map.Entry) it.next();
                    String key = (String) e.getKey();
                    String value = (String) e.getValue();
                    v.put(key, value);
                }
                context.getContentResolver().insert(uri, v);
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = false;
        }
        return r;
    }
}
