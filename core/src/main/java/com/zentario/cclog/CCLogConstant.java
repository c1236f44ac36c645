package com.zentario.cclog;

public class CCLogConstant {

	/**
	 * The business area a devops log line belongs to.
	 */
	public enum BusiType {
		cc_dev_code
	}
}
