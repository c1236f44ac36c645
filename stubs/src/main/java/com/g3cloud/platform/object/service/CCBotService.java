package com.g3cloud.platform.object.service;

import com.g3cloud.common.UserInfo;

/**
 * Stand-in for the host platform's bot service, which the templates create for tenant code.
 */
public class CCBotService {

	public CCBotService(UserInfo userInfo) {
	}
}
