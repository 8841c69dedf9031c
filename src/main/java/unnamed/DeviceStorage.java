/*
 * Reads a device id from a file on external storage and keeps a UT device record, with a CRC32
 * checksum, in the ut_device preferences. getStorageFile makes sure the file exists, and
 * getDeviceId reads its first line, giving an empty string on any failure. loadDevice and
 * saveDevice hold LOCK, so a read and a write in this process don't interleave. computeCheckSum
 * gives a value a caller can compare with the stored checksum.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

public final class DeviceStorage {

    /** Held while the UT device record is read or sent (com.ut.device). */
    public static final Object LOCK = new Object();
    private static final String UT_STORE = "ut_device";

    public static String getDeviceId() {
        String deviceId = "";
        try {
            // An empty path makes readFirstLine fail to open the file and return an empty string.
            String hidFile = getStorageFile("hid.dat");
            deviceId = readFirstLine(hidFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * Needs mounted external storage. It creates a hidden directory at the storage root, then the
     * file, if either is missing. It returns an empty path when storage is not mounted or either
     * one cannot be created, and createNewFile can throw.
     */
    public static String getStorageFile(String fileName) throws IOException {
        String sdCardAbsolutePath;
        String hid;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdCardDirectory = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/.com.taobao.dp");
            if (sdCardDirectory.exists() || sdCardDirectory.mkdir())
                sdCardAbsolutePath = sdCardDirectory.getAbsolutePath();
            else
                sdCardAbsolutePath = null;
        } else
            sdCardAbsolutePath = null;

        if (sdCardAbsolutePath != null) {
            File file = new File(sdCardAbsolutePath, fileName);
            if (file.exists() || file.createNewFile())
                hid = file.getAbsolutePath();
            else
                hid = "";
        } else
            hid = "";

        return hid;
    }

    /**
     * Any read error gives an empty string, and so does an empty file.
     */
    private static String readFirstLine(String fileName) {
        StringBuilder firstLine = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(fileName))));
            String line = reader.readLine();
            firstLine.append(line == null ? "" : line);
            reader.close();
        } catch (IOException e) {

        }
        return firstLine.toString();
    }

    /**
     * The UT device record this app keeps, or null when it keeps none.
     */
    public static DeviceInfo loadDevice(Context context) {
        synchronized (LOCK) {
            SharedPreferences prefs = context.getSharedPreferences(UT_STORE, 0);
            // The presence of u alone decides whether a record exists; any other missing key reads
            // as null, or as 0 for the timestamp and checksum.
            if (!prefs.contains("u")) {
                return null;
            }
            DeviceInfo info = new DeviceInfo();
            info.setImei(prefs.getString("e", null));
            info.setImsi(prefs.getString("s", null));
            info.setDeviceId(prefs.getString("d", null));
            info.setUtdid(prefs.getString("u", null));
            info.setCreateTimestamp(prefs.getLong("t", 0L));
            info.setCheckSum(prefs.getLong("S", 0L));
            return info;
        }
    }

    /**
     * Keeps the record as it is, checksum included.
     */
    public static void saveDevice(DeviceInfo info, Context context) {
        synchronized (LOCK) {
            context.getSharedPreferences(UT_STORE, 0).edit()
                    .putString("e", info.getImei())
                    .putString("s", info.getImsi())
                    .putString("d", info.getDeviceId())
                    .putString("u", info.getUtdid())
                    .putLong("t", info.getCreateTimestamp())
                    .putLong("S", info.getCheckSum())
                    .commit();
        }
    }

    /**
     * CRC32 of the UTF-8 text "imei\nimsi\ndeviceId\nutdid\ncreateTimestamp" (a null id as "").
     */
    public static long computeCheckSum(DeviceInfo info) {
        // For example, imei "1", imsi null, deviceId "d", utdid "u" and timestamp 5 give the text
        // "1\n\nd\nu\n5". Because null and "" read the same, changing one to the other keeps the
        // checksum.
        String text = nonNull(info.getImei()) + "\n" + nonNull(info.getImsi()) + "\n" + nonNull(info.getDeviceId())
                + "\n" + nonNull(info.getUtdid()) + "\n" + info.getCreateTimestamp();
        CRC32 crc = new CRC32();
        crc.update(text.getBytes(StandardCharsets.UTF_8));
        return crc.getValue();
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
