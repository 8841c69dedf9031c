package unnamed;

import android.taobao.util.TaoLog;

import java.io.File;

/**
 * Carries out the shell commands the app gives, in Java. Only "chmod MODE FILE" (octal mode) is
 * known: it sets the read, write and execute rights through java.io.File, which tells only the
 * owner from everybody, so a right that "others" have is given to everybody.
 */
public class ShellUtils {
	private static final String TAG = "ShellUtils";

	/** Returns false for an unknown or malformed command or when a right cannot be set. */
	public static boolean execute(String[] cmd) {
		// Exactly three words are taken: "chmod", the mode and the path. Anything else is logged
		// and refused.
		if (cmd.length != 3 || !"chmod".equals(cmd[0])) {
			TaoLog.Logw(TAG, "unsupported command: " + String.join(" ", cmd));
			return false;
		}
		int mode;
		try {
			// The mode is read as octal, so "755" gives 0755 (493). A digit 8 or 9 throws and
			// lands in the catch.
			mode = Integer.parseInt(cmd[1], 8);
		} catch (NumberFormatException e) {
			TaoLog.Logw(TAG, "bad mode: " + cmd[1]);
			return false;
		}
		File file = new File(cmd[2]);
		if (!file.exists()) {
			return false;
		}
		// Each call handles one right with its owner bit and its others bit: read 0400/04, write
		// 0200/02, execute 0100/01. &= does not short-circuit, so all three run even after a
		// failure.
		boolean ok = set(file, 0400, 04, mode, 0);
		ok &= set(file, 0200, 02, mode, 1);
		ok &= set(file, 0100, 01, mode, 2);
		return ok;
	}

	private static boolean set(File file, int ownerBit, int otherBit, int mode, int right) {
		boolean everybody = (mode & otherBit) != 0;
		// A right that others have goes to the owner too, since java.io.File can only set it for
		// everybody.
		boolean owner = everybody || (mode & ownerBit) != 0;
		// First the right for everybody (cleared or given), then the owner's own.
		boolean ok = apply(file, right, everybody, false);
		// Only when the owner alone has it. For 0750, read is first cleared for everybody, then
		// given to the owner.
		if (owner && !everybody) {
			ok &= apply(file, right, true, true);
		}
		return ok;
	}

	private static boolean apply(File file, int right, boolean on, boolean ownerOnly) {
		switch (right) {
			case 0:
				return file.setReadable(on, ownerOnly);
			case 1:
				return file.setWritable(on, ownerOnly);
			default:
				return file.setExecutable(on, ownerOnly);
		}
	}
}
