package com.g3cloud.common;

/**
 * Stand-in for the host platform's service register: constants naming an application package and
 * a "Class.method" in it, read by ServiceFinder.getServicePathByRegister.
 */
public class ServiceRegister {

	public static final String QUERY_APPLICATION = "com.g3cloud.platform.query.service";

	public static final String QUERY_SERVICE = "QueryService.queryDispatch";
}
