/*
 * HashMap of service parameters that also carries a Cayenne DataContext and the caller's UserInfo,
 * both held outside the map entries.
 */
package com.zentario.core.service;

import com.g3cloud.common.UserInfo;

import java.util.HashMap;

import org.apache.cayenne.access.DataContext;

public final class ValueSet extends HashMap{
	
	private DataContext dataContext;
	
	private UserInfo userInfo;

	public final DataContext getDataContext() {
		return dataContext;
	}

	public final void setDataContext(DataContext dataContext) {
		this.dataContext = dataContext;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
	
	public String getDbIndex()
	{
		String dbIndex = null;
		// Without attached user info, the result is null.
		if(userInfo != null)
		{
			dbIndex = userInfo.getDbIndex();
		}
		return dbIndex;
	}
	
	public String getString(String key)
	{
		// A missing key gives null, while a stored value of another type makes the String cast
		// throw ClassCastException.
		return this.get(key)!=null ? (String)this.get(key) : null;
	}
	/**
	 * Reads the entry that ServiceCaller.execute(String) stores under "method".
	 */
	public String getMethod() {
		return this.get("method") != null ? (String)this.get("method") :null;
	}
}
