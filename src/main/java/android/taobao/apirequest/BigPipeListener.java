package android.taobao.apirequest;

/** Receives each part of a bigPipe answer as it arrives. */
public interface BigPipeListener {

	/**
	 * data is one non-blank line of the answer in UTF-8. A non-null return becomes the call's
	 * result.
	 */
	ApiResult onApiReceived(int len, byte[] data);
}
