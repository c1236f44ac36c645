/*
 * Writes devops log lines through log4j at info level, each prefixed with its business area in
 * brackets.
 */
package com.zentario.cclog;

import org.apache.log4j.Logger;

/**
 * The platform's devops log.
 */
public class CCLogger {
	private static final Logger logger = Logger.getLogger(CCLogger.class);

	public static void devopsLogInfo(CCLogConstant.BusiType busiType, String message) {
		logger.info("[" + busiType + "] " + message);
	}
}
