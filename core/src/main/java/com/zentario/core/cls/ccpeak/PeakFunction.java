package com.zentario.core.cls.ccpeak;

import com.zentario.core.service.ServiceResult;

public abstract interface PeakFunction {
	public abstract ServiceResult execute();
}
