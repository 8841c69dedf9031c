package unnamed;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public final class DeviceStorage {

    /**
     * Returns the first line of hid.dat, or an empty string when the file is empty, cannot be
     * read, or storage is unavailable.
     */
    public static String getDeviceId() {
        String word = "";
        try {
            String fileImei = getStorageFile("hid.dat");
            word = readFirstLine(fileImei);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return word;
    }

    /**
     * Creates the hidden directory and an empty file when they are missing. Returns an empty
     * string when external storage is not mounted or creation fails.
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

    private static String readFirstLine(String fileName) {
        StringBuilder firstLine = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(fileName))));
            String line = reader.readLine();
            // A null line, meaning an empty file, becomes an empty string. The reader is not
            // closed if readLine throws.
            firstLine.append(line == null ? "" : line);
            reader.close();
        } catch (IOException e) {

        }
        return firstLine.toString();
    }
}
