package android.taobao.windvane.module.rule;

/**
 * Result of ModuleRule.getRuleInfoAync, on the main thread.
 */
public interface RuleInfoListener {
	/**
	 * @param errorCode ModuleRule.RULE_SUCCESS or one of its RULE_ERROR_* codes
	 * @param errDisc what happened
	 * @param module the module, "" on failure
	 * @param info the rule, null on failure
	 */
	void onRuleGetResult(int errorCode, String errDisc, String module, RuleInfo info);
}
