package android.taobao.windvane.module.rule;

/**
 * A module rule whose token does not match its content.
 */
public class RuleTokenException extends Exception {
	/**
	 * Checked, so callers must handle a rule that fails its token check.
	 */
	private static final long serialVersionUID = 1L;

	public RuleTokenException(String message) {
		super(message);
	}
}
