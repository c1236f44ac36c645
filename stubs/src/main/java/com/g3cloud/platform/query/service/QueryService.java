package com.g3cloud.platform.query.service;

import com.zentario.core.BusiException;
import com.zentario.core.service.ServiceResult;
import com.zentario.core.service.ValueSet;

/**
 * Stand-in for the host platform's query service, reached through ServiceFinder's index
 * "Tp.Sys.Query". It serves the method "query" by handing back what it was given.
 */
public class QueryService {

	public ServiceResult queryDispatch(ValueSet valueSet) throws BusiException {
		if (!"query".equals(valueSet.getMethod())) {
			throw new BusiException("No such query method: " + valueSet.getMethod());
		}
		ServiceResult result = new ServiceResult();
		result.putAll(valueSet);
		result.setSuccess(true);
		result.setRtnInfo(valueSet.getMethod());
		return result;
	}
}
