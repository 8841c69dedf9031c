// Stand-in for the TV box and its remote control (not a real device): the start. It boots the app
// under Robolectric with its manifest and resources, starts the backend stand-in unless one already
// answers on the configured port, opens the launcher activity and reads remote-control keys from
// standard input, one a line, printing the screen after each:
//   up down left right ok back menu   a key of the remote
//   type TEXT                         type TEXT into the focused field (the on-screen keyboard)
//   view URL                          send the app a VIEW intent for URL (a deep link from outside)
//   screen                            print the visible texts (the focused one marked '>')
//   shot FILE                         write a PNG of what shows
//   wait MS                           let the box run for MS milliseconds
//   quit                              leave
package tvbox;

import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvBoxSession.TV)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TvBoxSession {

	/** The box's screen: a landscape television at 1280x720. */
	public static final String TV = "w1280dp-h720dp-land-television-mdpi";

	private static final Map<String, Integer> KEYS = new HashMap<String, Integer>();
	static {
		KEYS.put("up", KeyEvent.KEYCODE_DPAD_UP);
		KEYS.put("down", KeyEvent.KEYCODE_DPAD_DOWN);
		KEYS.put("left", KeyEvent.KEYCODE_DPAD_LEFT);
		KEYS.put("right", KeyEvent.KEYCODE_DPAD_RIGHT);
		KEYS.put("ok", KeyEvent.KEYCODE_DPAD_CENTER);
		KEYS.put("back", KeyEvent.KEYCODE_BACK);
		KEYS.put("menu", KeyEvent.KEYCODE_MENU);
	}

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(TvBoxSession.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		BackendServer server = BackendServer.startUnlessRunning(BackendServer.configuredPort());
		try {
			TvBox box = TvBox.launchApp();
			System.out.print(box.screen());
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
			for (String line; (line = in.readLine()) != null;) {
				String[] cmd = line.trim().split("\\s+", 2);
				if (cmd[0].isEmpty()) {
					continue;
				} else if (cmd[0].equals("quit")) {
					break;
				} else if (KEYS.containsKey(cmd[0])) {
					box.key(KEYS.get(cmd[0]));
				} else if (cmd[0].equals("type") && cmd.length > 1) {
					box.type(cmd[1]);
				} else if (cmd[0].equals("view") && cmd.length > 1) {
					box.start(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(cmd[1])));
					box.settle();
				} else if (cmd[0].equals("wait") && cmd.length > 1) {
					box.waitFor(Long.parseLong(cmd[1]));
				} else if (cmd[0].equals("shot") && cmd.length > 1) {
					box.shot(cmd[1]);
					System.out.println("[shot] " + cmd[1]);
					continue;
				} else if (!cmd[0].equals("screen")) {
					System.out.println("[unknown command] " + line);
					continue;
				}
				System.out.print(box.screen());
			}
		} finally {
			if (server != null) {
				server.stop();
			}
		}
	}
}
