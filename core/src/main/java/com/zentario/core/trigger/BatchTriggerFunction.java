/*
 * Contract for a compiled batch trigger: doTrigger gets the trigger time plus the old and new
 * record lists and returns a ServiceResult.
 */
package com.zentario.core.trigger;

import com.zentario.core.service.ServiceResult;

import java.util.List;
import java.util.Map;

public interface BatchTriggerFunction {
    public ServiceResult doTrigger(TriggerTime triggerTime, List<Map> record_olds, List<Map> record_news);
}
