/*
 * Contract for generated expression classes: evaluates new and old records for a user.
 */
package com.zentario.core.cls;

import com.g3cloud.common.UserInfo;

import java.util.Map;

public interface ExpressionFunction {
	public String executeExpression(Map record_new, Map record_old, UserInfo userInfo);
}
