package com.g3cloud.platform.object.service;

import com.g3cloud.common.UserInfo;

/**
 * Stand-in for the host platform's object service, the base class of tenant triggers and ccpeak
 * classes.
 */
public class CCService {

	public CCService(UserInfo userInfo) {
	}
}
