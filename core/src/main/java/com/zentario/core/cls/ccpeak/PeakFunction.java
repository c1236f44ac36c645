/*
 * Contract for compiled classes whose execute returns a ServiceResult.
 */
package com.zentario.core.cls.ccpeak;

import com.zentario.core.service.ServiceResult;

public interface PeakFunction {
	public ServiceResult execute();
}
