/*
 * Single-record trigger contract compiled by CCInvoker; doTrigger gets a Cayenne DataContext, the
 * old and new record, and the user.
 */
package com.zentario.core.trigger;

import com.zentario.core.service.ServiceResult;
import com.g3cloud.common.UserInfo;

import java.util.Map;

import org.apache.cayenne.access.DataContext;

public interface TriggerFunction {
    public ServiceResult doTrigger(DataContext dctx, Map record_old, Map record_new, UserInfo userInfo);

}
