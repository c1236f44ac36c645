package com.zentario.core.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * What a service, trigger or ccpeak class hands back: a map of named results, plus whether it
 * succeeded, an information text and the error messages. An error message marks it as failed.
 */
public class ServiceResult extends HashMap<String, Object> {
	private static final long serialVersionUID = 3325417390146315537L;

	private boolean success;

	private String rtnInfo;

	private final List<String> errorMessages = new ArrayList<>();

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getRtnInfo() {
		return rtnInfo;
	}

	public void setRtnInfo(String rtnInfo) {
		this.rtnInfo = rtnInfo;
	}

	public List<String> getErrorMessages() {
		return errorMessages;
	}

	public void addErrorMessage(String message) {
		errorMessages.add(message);
		success = false;
	}
}
