package com.zentario.core.cls;

import com.g3cloud.common.UserInfo;

import java.util.Map;

public abstract interface ExpressionFunction {
	public abstract String executeExpression(Map record_new, Map record_old, UserInfo userInfo);
}
