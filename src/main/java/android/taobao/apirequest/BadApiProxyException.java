/*
 * Checked exception that carries only a message.
 */
package android.taobao.apirequest;

public class BadApiProxyException extends Exception {

	private static final long serialVersionUID = 1L;

	public BadApiProxyException(String msg) {
		super(msg);
	}
}
