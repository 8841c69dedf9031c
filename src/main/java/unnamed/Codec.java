package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * Encodes the text AppManager keeps in its preferences (the authorised-app list) as Base64 of its
 * UTF-8 bytes. decode throws on text that is not Base64 or not UTF-8, so a damaged store is noticed.
 */
public final class Codec {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static CharsetDecoder decoder;

	/**
	 * Makes the strict UTF-8 decoder once; call before encode or decode.
	 */
	public static synchronized void init() {
		if (decoder == null) {
			// REPORT makes bad bytes throw instead of becoming U+FFFD; that is what lets decode
			// notice a damaged store.
			decoder = UTF8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT);
		}
	}

	public static String encode(String text) {
		return Base64Util.encode(text.getBytes(UTF8));
	}

	/**
	 * synchronized because the shared CharsetDecoder keeps state between calls and must not be
	 * used by two threads at once.
	 */
	public static synchronized String decode(String text) throws CharacterCodingException {
		byte[] data = Base64Util.decode(text);
		if (data == null) {
			// Unchecked, so a caller that catches only CharacterCodingException still sees
			// non-Base64 text as a throw.
			throw new IllegalArgumentException("not Base64");
		}
		return decoder.decode(ByteBuffer.wrap(data)).toString();
	}
}
