package com.g3cloud.common;

/**
 * The signed-in user that the host hands to tenant code; its dbIndex names the tenant.
 */
public class UserInfo {

	private final String dbIndex;

	private final String userName;

	private final String alias;

	public UserInfo(String dbIndex, String userName, String alias) {
		this.dbIndex = dbIndex;
		this.userName = userName;
		this.alias = alias;
	}

	public String getDbIndex() {
		return dbIndex;
	}

	public String getUserName() {
		return userName;
	}

	public String getAlias() {
		return alias;
	}
}
