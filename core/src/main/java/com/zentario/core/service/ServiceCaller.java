/*
 * Invokes a business service by reflection: the service index is resolved through ServiceFinder to
 * a "Class.method" path, the class is loaded under the application path, and the named method
 * taking a ValueSet is called on a fresh instance with the collected parameters. Parameters are
 * added first through addParameter, which refuses duplicate keys, and execute is called
 * afterwards. The deprecated execute prints failures and returns null, while execute(String) also
 * stores the method name under "method" and hands failures to handlerException.
 */
package com.zentario.core.service;

import com.zentario.core.BaseException;
import com.zentario.core.BusiException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;

public class ServiceCaller {
	private static final Logger log = Logger.getLogger(ServiceCaller.class);
	private String serviceIndex = null;
	private String serviceName = null;
	private String serviceMethod = null;
	private String application = null;
	public String getApplication() {
		return application;
	}
	public void setApplication(String application) {
		this.application = application;
	}
	private String rtnString = null;
	/**
	 * Parameter map handed to the service; the ValueSet constructor stores the caller's map
	 * itself, so later additions also land in it.
	 */
	private ValueSet inParams = new ValueSet();

	public ServiceCaller() throws Exception {
	}

	public ServiceCaller(String serviceIndex) throws Exception {
		this.serviceIndex = serviceIndex;
	}
	public ServiceCaller(String appName,String serviceId) {
		this.application=appName;
		this.serviceIndex = serviceId;
	}
	public ServiceCaller(String serviceId, ValueSet inParams) {
		this.serviceIndex = serviceId;
		this.inParams = inParams;
	}

	/**
	 * method addParameter
	 * 
	 * @purpose set inner parameters
	 * 
	 * @param key
	 * @param value
	 */
	public void addParameter(String key, String value) throws BusiException {
		this.setParameter(key, value);
	}

	/**
	 * method addParameter
	 * 
	 * @purpose set inner parameters
	 * 
	 * @param key
	 * @param value
	 */
	public void addParameter(String key, Object value) throws BusiException {
		this.setParameter(key, value);
	}

	private void setParameter(String key, Object value) throws BusiException {
		if (inParams.containsKey(key)) {
			// A repeated key throws instead of overwriting; the "method" entry written by
			// execute(String) does not go through this check.
			throw new BusiException("message.error.dev.service.duplicateparameter");
		} else {
			inParams.put(key, value);
		}
	}

	public void setServiceIndex(String serviceIndex) {
		this.serviceIndex = serviceIndex;
	}

	/**
	 * method execute
	 * 
	 * @purpose execute business service
	 * 
	 * @return ServiceResult
	 */
	@Deprecated
	public ServiceResult execute() {
		try {
			ServiceFinder sf = new ServiceFinder();
			String svcPath = sf.getServicePath(serviceIndex);
			// For a path "OrderService.query", the class is the application path plus
			// ".OrderService" and the method is query; only the first two dot-separated parts are
			// used, and a path without a dot fails with an index error caught below.
			String classpath =  sf.getApplicationPath() + "." + svcPath.split("\\.")[0];
			Class service = Class.forName(classpath);
			Class paramsType = Class.forName("com.zentario.core.service.ValueSet");
			Method m = service.getMethod(svcPath.split("\\.")[1], paramsType);
			// newInstance needs an accessible no-argument constructor, and a result that is not a
			// ServiceResult makes the cast throw; both failures land in the catch.
			Object sr = m.invoke(service.newInstance(), inParams);
			
			return (ServiceResult) sr;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	public ServiceResult execute(String method) throws Exception {
		try {
			ServiceFinder sf = new ServiceFinder();
			String svcPath = sf.getServicePath(serviceIndex);
			// Stored before the lookup, overwriting any earlier value, so the target can read it
			// through ValueSet.getMethod.
			inParams.put("method", method);
			String classpath =  sf.getApplicationPath() + "." + svcPath.split("\\.")[0];
			Class service = Class.forName(classpath);
			Class paramsType = Class.forName("com.zentario.core.service.ValueSet");
			Method m = service.getMethod(svcPath.split("\\.")[1], paramsType);
			Object sr = m.invoke(service.newInstance(), inParams);
			return (ServiceResult) sr;
		} catch (Exception e) {
			handlerException(e);
		}
		return null;
	}

	public void setRtnString(String rtnString) {
		this.rtnString = rtnString;
	}
	public void handlerException(Exception e) throws Exception {
		
		// Reflection wraps the service's own exception in InvocationTargetException; only a
		// BaseException cause is unwrapped, any other failure is rethrown as received, so this
		// method always throws.
		if((e instanceof InvocationTargetException) &&(e.getCause()!=null)) {
	         Throwable t = e.getCause();
	         if(t instanceof BaseException) {
	        	 throw (Exception) t;
	         }else {
	        	 throw e;
	         }
	     }
		throw e;
      }
}
