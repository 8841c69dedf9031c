// Stand-in for the security library's Filter: one test a parsed record must pass against a rule.
package com.taobao.security;

import unnamed.ParsedRule;
import unnamed.PipeRecord;

public interface Filter {

	boolean accept(ParsedRule rule, PipeRecord data);
}
