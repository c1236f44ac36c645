/*
 * Single-record trigger contract taking only old and new record maps; Test implements it.
 */
package com.zentario.core.trigger;

import com.zentario.core.service.ServiceResult;

import java.util.Map;

public interface TriggerFunction2 {
 public ServiceResult doTrigger(Map record_old, Map record_new);
}
