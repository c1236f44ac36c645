package com.zentario.cclog;

import com.g3cloud.common.UserInfo;

import org.apache.log4j.Logger;

/**
 * Logs what tenant code reports, with the user it ran for.
 */
public class DevLogger {
	private static final Logger logger = Logger.getLogger(DevLogger.class);

	private final UserInfo userInfo;

	public DevLogger(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public void devLogError(String message, Exception e) {
		// The user may be null, as the templates note.
		String user = userInfo == null ? "" : " [dbIndex=" + userInfo.getDbIndex() + ", user=" + userInfo.getUserName() + "]";
		logger.error(message + user, e);
	}
}
