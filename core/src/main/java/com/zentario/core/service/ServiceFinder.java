/*
 * Resolves a service index string to where its handler lives, given as a package name plus a
 * "Class.method" string. getServicePath and getUserService look the index up in a static table
 * that the static initializer fills once, when the class is initialized. getServicePathByRegister
 * instead reads two public constants from a class it loads by name through reflection. A
 * successful lookup returns the "Class.method" part and writes the package into an instance field,
 * so a caller must read getApplicationPath after its own lookup and before the next one on the
 * same instance. An index absent from the table raises BusiException, while a failed reflective
 * lookup yields null.
 */
package com.zentario.core.service;

import com.zentario.core.BusiException;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps a service index string to where its handler lives. The static table below is the only
 * source for getUserService, and an index absent from it is treated as not authorized.
 * applicationPath is filled in as a side effect of each lookup.
 */
public class ServiceFinder {

	/**
	 * Package of the handler found by the most recent lookup on this instance. Both getUserService
	 * and getServicePathByRegister overwrite it. After a failed getUserService it is null.
	 */
	private String applicationPath;

	/**
	 * Same as getUserService. Returns the "Class.method" string, and as a side effect leaves the
	 * package in applicationPath.
	 */
	public String getServicePath(String serviceIndex) throws BusiException {
		// This method has no checks or state of its own. The return value, the applicationPath
		// side effect and any BusiException all come straight from getUserService, so any change
		// made there changes this method too.
		return getUserService(serviceIndex);
	}

	/**
	 * Only meaningful after a lookup on this same instance. Read it after getServicePath or
	 * getServicePathByRegister, because the next lookup replaces it.
	 */
	public String getApplicationPath() {
		// On a new instance this returns null before any lookup, because the field has no
		// initializer and nothing else sets it. The field is plain mutable instance state with no
		// synchronization. If one instance is shared by several threads, the value returned
		// belongs to whichever lookup on that instance wrote last.
		return applicationPath;
	}

	public String getServicePathByFile(String serviceName) {
		return "";
	}

	/**
	 * Resolves a service index through the static table. Returns the "serviceobject" value and
	 * stores the matching "servicepath" in applicationPath. Throws BusiException when the index is
	 * not in the table, including when it is null.
	 */
	public String getUserService(String serviceIndex) throws BusiException {

		
		
		
		// Holds either the table's own inner map for the index or a throwaway empty map. In both
		// cases the code below only reads it with get and never changes it.
		Map<String, String> m;
		
		// Keys match exactly and are case-sensitive. "Tp.Sys.Approval" would not find the
		// "Tp.Sys.approval" entry. HashMap accepts a null key here, and since none is stored, null
		// takes the miss branch.
		if (serviceIndexMap.containsKey(serviceIndex)) {
			
			// get hands back the stored inner map object itself, so every lookup of this index
			// sees the same map. Because this method only reads from it, the static table is left
			// unchanged by lookups.
			m= serviceIndexMap.get(serviceIndex);
			
		}else{
			
			// An empty map on a miss sends unknown indexes through the same null check and the
			// same BusiException below, instead of splitting on a separate path.
			m= new HashMap<String, String>();
		}
		
		// Assigned before the check on purpose. A rejected lookup therefore clears any package
		// left by an earlier call, so getApplicationPath cannot return a stale value after a
		// failure.
		applicationPath = m.get("servicepath");
		// Printed before the check, so rejected indexes are logged too.
		System.out.println("开始获取服务：" + serviceIndex);
		// Whether a service is allowed rests only on the index having a "servicepath" entry. Every
		// entry in the table has one, so in practice this is table membership.
		if(applicationPath==null){
			// The fixed message says the user is not authorized for this service and should
			// contact the system administrator. A null index, an unknown one, and one that differs
			// from a key only in case or separators all produce this same exception, so a caller
			// cannot tell them apart from it.
			throw new BusiException("对不起，您没有被授权此服务，请联系系统管理员！");
		}
		
		
		// The class and method are joined by a dot, and the package comes separately through
		// applicationPath. For example, "Tp.Sys.Layout.Modify" returns "LayoutService.modifyObj"
		// and sets applicationPath to "com.g3cloud.platform.ui.setup.service.layout". Together
		// they name com.g3cloud.platform.ui.setup.service.layout.LayoutService, method modifyObj.
		return m.get("serviceobject");

	}

	/**
	 * Alternative lookup through constants on com.g3cloud.common.ServiceRegister instead of the
	 * static table. serviceName and appName are field names on that class, not service indexes.
	 * The service field's value is returned and the app field's value goes into applicationPath.
	 * Any reflection failure is printed and the method returns null; no exception is thrown.
	 */
	public String getServicePathByRegister(String appName, String serviceName) {

		// Starts as null and becomes non-null only through the final statement of the try block.
		// Every exit through one of the catches below therefore returns null.
		String rtnStr = null;

		// Raw Class type. The fields are read through Field objects and their values come back as
		// Object, so a type parameter would add nothing here.
		Class c;
		// Class.forName with one argument also initializes the named class the first time it is
		// used. An Error thrown by that class's static initializer is not among the five types
		// caught below. The same holds for a NullPointerException from toString when a constant's
		// value is null, so both of these leave the method instead of producing null.
		try {
			// Resolved by name on every call.
			c = Class.forName("com.g3cloud.common.ServiceRegister");
			// getField only finds public fields, including inherited ones. A non-public constant
			// with the right name still ends in NoSuchFieldException and a null result.
			Field svc = c.getField(serviceName);
			// The service field is looked up first. When both names are missing, the printed
			// NoSuchFieldException names serviceName, and appName is checked only once the service
			// field has been found.
			Field app = c.getField(appName);
			// For a static field the argument to get is ignored, so passing the Class object
			// works. An instance field would fail here with IllegalArgumentException, because c is
			// not an instance of the class.
			Object osvc = svc.get(c);
			// get returns the field's value as an Object. A String constant's toString gives back
			// the same text, while any other type is turned into text by its own toString. For
			// example, an int constant 5 arrives boxed as the Integer 5 and becomes "5".
			Object oapp = app.get(c);
			// Both getField calls come before this assignment. If either name is missing,
			// applicationPath keeps whatever the previous lookup on this instance left in it,
			// while the method still returns null.
			applicationPath = oapp.toString();
			// Runs after applicationPath has already been written. If the service constant's value
			// is null, the exception thrown here leaves applicationPath holding the new app value
			// even though no result is returned.
			rtnStr = osvc.toString();
		} catch (ClassNotFoundException e) {
			// The class name is resolved with the caller's class loader. If that loader cannot
			// find it, the stack trace goes to standard error and the method returns null.
			e.printStackTrace();
		} catch (SecurityException e) {
			// Like every handler here, this one only prints the stack trace to standard error and
			// falls through to the return. Callers therefore see these failures only as a null
			// result.
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			// Thrown by either getField call when no public field has exactly that name. Field
			// names are matched case-sensitively, so "APP" and "app" are different constants.
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			// Reflection refused to read the field's value. As with the other catches, nothing is
			// rethrown and applicationPath is not changed by this call.
			e.printStackTrace();
		}

		// Null whenever any of the caught reflection failures occurred.
		return rtnStr;
	}
	
	// service index -> "servicepath" (package) and "serviceobject" (Class.method), filled once at class load
	private final static Map<String, Map<String, String>> serviceIndexMap = new HashMap<String, Map<String, String>>();
	
	static {
		
		// Each entry is its own two-key map: "servicepath" holds the package and "serviceobject"
		// holds "Class.method". The table's field declaration sits above this block, so it is
		// already initialized when these puts run. javac rejects a simple-name use of a static
		// field above its declaration. Several keys are put more than once further down. HashMap
		// keeps the last put for a key, so for those keys the later entry is the one lookups see.
		Map<String, String> serviceIndexValueMap0 = new HashMap<String, String>();
		// The package string holds no class name and no trailing dot. The class name lives only in
		// the "serviceobject" value, before its dot, so when a handler moves to another package,
		// only this value changes, and when it is renamed, only the class part of the other value
		// changes.
		serviceIndexValueMap0.put("servicepath", "com.g3cloud.platform.ui.setup.service.customobjects");
		// The text after the dot is the method part, "addObj" here. Nothing in this class checks
		// that such a class or method exists, so a typo in either part shows up only in whatever
		// consumes the returned string.
		serviceIndexValueMap0.put("serviceobject", "CustomObjectSetupService.addObj");
		// Index names may go down to method level. "Tp.Sys.CustomObject.Add", ".Query" and
		// ".Modify" all point at CustomObjectSetupService, each with a different method part.
		serviceIndexMap.put("Tp.Sys.CustomObject.Add", serviceIndexValueMap0);
		
		// Every entry gets a fresh inner map. If one inner map object were reused for two keys, a
		// later put on it would change the values seen through both keys.
		Map<String, String> serviceIndexValueMap1 = new HashMap<String, String>();
		serviceIndexValueMap1.put("servicepath", "com.g3cloud.platform.ui.setup.service.customfields");
		serviceIndexValueMap1.put("serviceobject", "CustomFieldSetupService.execute");
		// A single key with method part "execute", unlike the CustomObject indexes, which are
		// split by suffix. Because keys match whole strings, a caller sending
		// "Tp.Sys.CustomField.Add" gets no match and receives the BusiException.
		serviceIndexMap.put("Tp.Sys.CustomField", serviceIndexValueMap1);
		
		// The class name starts with "Actions" while the key says "ActionFieldUpdate". The same
		// holds for the ActionTask and ActionEmail entries, so a key cannot be built from its
		// class name mechanically.
		Map<String, String> serviceIndexValueMap2 = new HashMap<String, String>();
		serviceIndexValueMap2.put("servicepath", "com.g3cloud.platform.workflowandapproval.actionfieldupdate.service");
		serviceIndexValueMap2.put("serviceobject", "ActionsFieldUpdateService.execute");
		serviceIndexMap.put("Tp.Sys.ActionFieldUpdate", serviceIndexValueMap2);
		
		Map<String, String> serviceIndexValueMap3 = new HashMap<String, String>();
		serviceIndexValueMap3.put("servicepath", "com.g3cloud.platform.app.service");
		serviceIndexValueMap3.put("serviceobject", "AppService.execute");
		// Keys are compared as whole strings, never as prefixes. "Tp.Sys.App" matches only itself,
		// and "Tp.Sys.AppExchangeDownload" and "Tp.Sys.AppExchangeUpload" are separate entries
		// with their own package.
		serviceIndexMap.put("Tp.Sys.App", serviceIndexValueMap3);
		
		Map<String, String> serviceIndexValueMap4 = new HashMap<String, String>();
		serviceIndexValueMap4.put("servicepath", "com.g3cloud.platform.ui.setup.service.datamove");
		serviceIndexValueMap4.put("serviceobject", "DataMoveService.execute");
		serviceIndexMap.put("Tp.Sys.DataMove", serviceIndexValueMap4);
		
		Map<String, String> serviceIndexValueMap5 = new HashMap<String, String>();
		serviceIndexValueMap5.put("servicepath", "com.g3cloud.platform.ui.setup.service.layout");
		// One class serves several indexes that differ only in method part. LayoutService appears
		// here and again for Layout.Query, Layout.Add and Layout.Delete, each with its own method.
		serviceIndexValueMap5.put("serviceobject", "LayoutService.modifyObj");
		serviceIndexMap.put("Tp.Sys.Layout.Modify", serviceIndexValueMap5);
		
		Map<String, String> serviceIndexValueMap6 = new HashMap<String, String>();
		serviceIndexValueMap6.put("servicepath", "com.g3cloud.platform.workflowandapproval.actiontask.service");
		serviceIndexValueMap6.put("serviceobject", "ActionsTaskService.execute");
		serviceIndexMap.put("Tp.Sys.ActionTask", serviceIndexValueMap6);
		
		Map<String, String> serviceIndexValueMap7 = new HashMap<String, String>();
		// Also in the layout package, and not among the LayoutService indexes listed above; this
		// one selects layoutMapping. The table has no plain "Tp.Sys.Layout" key, so that string,
		// sent without a method suffix, is rejected like any unknown index.
		serviceIndexValueMap7.put("servicepath", "com.g3cloud.platform.ui.setup.service.layout");
		serviceIndexValueMap7.put("serviceobject", "LayoutService.layoutMapping");
		serviceIndexMap.put("Tp.Sys.Layout.Mapping", serviceIndexValueMap7);
		
		Map<String, String> serviceIndexValueMap8 = new HashMap<String, String>();
		serviceIndexValueMap8.put("servicepath", "com.g3cloud.platform.ui.setup.service.profile");
		// The method part here ends in "Dispatcher", while the Field and Common entries use
		// "serviceDispatch" and Tp.Sys.Query uses "queryDispatch". Each string is returned exactly
		// as written.
		serviceIndexValueMap8.put("serviceobject", "ProfileService.serviceDispatcher");
		serviceIndexMap.put("Tp.Sys.Profile", serviceIndexValueMap8);
		
		Map<String, String> serviceIndexValueMap9 = new HashMap<String, String>();
		serviceIndexValueMap9.put("servicepath", "com.g3cloud.platform.ui.setup.service.userself");
		serviceIndexValueMap9.put("serviceobject", "UserSelfService.userPWModify");
		// UserSelf indexes are split by suffix, like Layout. "ModifyPW" selects userPWModify, and
		// "Tp.Sys.UserSelf.Modify" further down selects UserSelfModify in the same package. There
		// is no plain "Tp.Sys.UserSelf" key.
		serviceIndexMap.put("Tp.Sys.UserSelf.ModifyPW", serviceIndexValueMap9);
		
		Map<String, String> serviceIndexValueMap10 = new HashMap<String, String>();
		serviceIndexValueMap10.put("servicepath", "com.g3cloud.platform.query.service");
		serviceIndexValueMap10.put("serviceobject", "QueryService.queryDispatch");
		// QueryService is also reached through "Tp.Sys.CustomQuery" (execute) and
		// "Tp.Sys.QueryById" (queryObjectRecordById). This entry selects queryDispatch.
		serviceIndexMap.put("Tp.Sys.Query", serviceIndexValueMap10);
		
		Map<String, String> serviceIndexValueMap11 = new HashMap<String, String>();
		serviceIndexValueMap11.put("servicepath", "com.g3cloud.platform.ui.setup.service.emailtemplate");
		serviceIndexValueMap11.put("serviceobject", "EmailTemplateService.execute");
		serviceIndexMap.put("Tp.Sys.EmailTemplate", serviceIndexValueMap11);
		
		Map<String, String> serviceIndexValueMap12 = new HashMap<String, String>();
		serviceIndexValueMap12.put("servicepath", "com.g3cloud.platform.object.service");
		// The Field handler is looked up in the object.service package, so its package is not
		// derived from the key's name.
		serviceIndexValueMap12.put("serviceobject", "FieldService.serviceDispatch");
		serviceIndexMap.put("Tp.Sys.Field", serviceIndexValueMap12);
		
		Map<String, String> serviceIndexValueMap13 = new HashMap<String, String>();
		// The dashboard.service package is shared with the Tp.Sys.Dashboard entry further down,
		// which names DashboardService instead. Changing this package string affects only this
		// index.
		serviceIndexValueMap13.put("servicepath", "com.g3cloud.platform.dashboard.service");
		serviceIndexValueMap13.put("serviceobject", "DashboardReportService.execute");
		serviceIndexMap.put("Tp.Sys.DashboardReport", serviceIndexValueMap13);
		
		Map<String, String> serviceIndexValueMap14 = new HashMap<String, String>();
		// This crm package string is repeated in several entries, including Lead, Quote, Contact,
		// PriceBook, OpportunityPdt and the underscore-keyed standard dashboard entry, each naming
		// a different class. Each entry holds its own copy of the text, so moving the package
		// means editing each of them.
		serviceIndexValueMap14.put("servicepath", "com.g3cloud.platform.applicationsetup.crm.service");
		serviceIndexValueMap14.put("serviceobject", "CampaignService.execute");
		serviceIndexMap.put("Tp.Sys.Campaign", serviceIndexValueMap14);
		
		Map<String, String> serviceIndexValueMap15 = new HashMap<String, String>();
		serviceIndexValueMap15.put("servicepath", "com.g3cloud.platform.ui.setup.service.ccpeak");
		serviceIndexValueMap15.put("serviceobject", "CCPeakService.execute");
		serviceIndexMap.put("Tp.Sys.CCPeak", serviceIndexValueMap15);
		
		Map<String, String> serviceIndexValueMap16 = new HashMap<String, String>();
		serviceIndexValueMap16.put("servicepath", "com.g3cloud.platform.ui.setup.service.sitesetupservice");
		serviceIndexValueMap16.put("serviceobject", "SiteSetupService.execute");
		serviceIndexMap.put("Tp.Sys.SiteSetup", serviceIndexValueMap16);
		
		Map<String, String> serviceIndexValueMap17 = new HashMap<String, String>();
		// The key contains the digit "2", while the class name spells out "WebTo" and the package
		// segment is "modwebtocloudc". Only the exact key "Tp.Sys.Web2ZentarioPage" reaches this
		// handler.
		serviceIndexValueMap17.put("servicepath", "com.g3cloud.platform.modwebtocloudc.service");
		serviceIndexValueMap17.put("serviceobject", "WebToZentarioService.execute");
		serviceIndexMap.put("Tp.Sys.Web2ZentarioPage", serviceIndexValueMap17);
		
		Map<String, String> serviceIndexValueMap18 = new HashMap<String, String>();
		serviceIndexValueMap18.put("servicepath", "com.g3cloud.platform.massmail.service");
		serviceIndexValueMap18.put("serviceobject", "MassEmailService.execute");
		serviceIndexMap.put("Tp.Sys.MassEmail", serviceIndexValueMap18);
		
		Map<String, String> serviceIndexValueMap19 = new HashMap<String, String>();
		serviceIndexValueMap19.put("servicepath", "com.g3cloud.platform.ui.setup.service.fielddependency");
		serviceIndexValueMap19.put("serviceobject", "FieldDependencyService.execute");
		// The "d" in "dependency" is lowercase in this key, while the class name capitalizes it.
		// Because matching is exact, "Tp.Sys.FieldDependency" is rejected.
		serviceIndexMap.put("Tp.Sys.Fielddependency", serviceIndexValueMap19);
		
		Map<String, String> serviceIndexValueMap20 = new HashMap<String, String>();
		serviceIndexValueMap20.put("servicepath", "com.g3cloud.platform.ui.setup.customcomponent.service");
		serviceIndexValueMap20.put("serviceobject", "CustomComponentService.execute");
		serviceIndexMap.put("Tp.Sys.CustomComponent", serviceIndexValueMap20);
		
		Map<String, String> serviceIndexValueMap21 = new HashMap<String, String>();
		serviceIndexValueMap21.put("servicepath", "com.g3cloud.platform.workflowandapproval.actionemail.service");
		serviceIndexValueMap21.put("serviceobject", "ActionsEmailService.execute");
		serviceIndexMap.put("Tp.Sys.ActionEmail", serviceIndexValueMap21);
		
		Map<String, String> serviceIndexValueMap22 = new HashMap<String, String>();
		serviceIndexValueMap22.put("servicepath", "com.g3cloud.platform.marketActivity.service");
		serviceIndexValueMap22.put("serviceobject", "MarketActivityService.execute");
		// This key alone ends in "Service", as in "Tp.Sys.MarketActivityService", so callers must
		// include that suffix. The package segment is spelled "marketActivity", with a capital A.
		serviceIndexMap.put("Tp.Sys.MarketActivityService", serviceIndexValueMap22);
		
		// This key is put again near the end of the block with the same values. The later put is
		// the one lookups see, so an edit made only to this entry would not reach them.
		Map<String, String> serviceIndexValueMap23 = new HashMap<String, String>();
		serviceIndexValueMap23.put("servicepath", "com.g3cloud.platform.file.service");
		serviceIndexValueMap23.put("serviceobject", "FileService.execute");
		serviceIndexMap.put("Tp.Sys.File", serviceIndexValueMap23);
		
		Map<String, String> serviceIndexValueMap24 = new HashMap<String, String>();
		serviceIndexValueMap24.put("servicepath", "com.g3cloud.platform.applicationsetup.crm.service");
		serviceIndexValueMap24.put("serviceobject", "LeadconversService.execute");
		// The key says "Lead" but the handler class is LeadconversService, so the key gives no
		// reliable hint of the class name.
		serviceIndexMap.put("Tp.Sys.Lead", serviceIndexValueMap24);
		
		Map<String, String> serviceIndexValueMap25 = new HashMap<String, String>();
		serviceIndexValueMap25.put("servicepath", "com.g3cloud.platform.homeitems.workbanch.service");
		serviceIndexValueMap25.put("serviceobject", "WorkbanchService.execute");
		// "Workbanch" is spelled the same way in the key, the package and the class name. Lookups
		// succeed only with that exact spelling.
		serviceIndexMap.put("Tp.Sys.Workbanch", serviceIndexValueMap25);
		
		Map<String, String> serviceIndexValueMap26 = new HashMap<String, String>();
		serviceIndexValueMap26.put("servicepath", "com.g3cloud.platform.ui.setup.service.searchlayout");
		serviceIndexValueMap26.put("serviceobject", "SearchLayoutService.execute");
		serviceIndexMap.put("Tp.Sys.SearchLayout", serviceIndexValueMap26);
		
		Map<String, String> serviceIndexValueMap27 = new HashMap<String, String>();
		serviceIndexValueMap27.put("servicepath", "com.g3cloud.platform.ui.setup.service.fieldtrack");
		serviceIndexValueMap27.put("serviceobject", "FieldTrackService.execute");
		serviceIndexMap.put("Tp.Sys.FieldTrack", serviceIndexValueMap27);
		
		// GlobalOperation is put again further down with identical values. Any change here must be
		// repeated there, because the later put replaces this one.
		Map<String, String> serviceIndexValueMap28 = new HashMap<String, String>();
		serviceIndexValueMap28.put("servicepath", "com.g3cloud.platform.globaloperation.service");
		serviceIndexValueMap28.put("serviceobject", "GlobalOperationService.execute");
		serviceIndexMap.put("Tp.Sys.GlobalOperation", serviceIndexValueMap28);
		
		Map<String, String> serviceIndexValueMap29 = new HashMap<String, String>();
		serviceIndexValueMap29.put("servicepath", "com.g3cloud.platform.ui.setup.service.tab");
		serviceIndexValueMap29.put("serviceobject", "TabService.execute");
		serviceIndexMap.put("Tp.Sys.Tab", serviceIndexValueMap29);
		
		Map<String, String> serviceIndexValueMap30 = new HashMap<String, String>();
		serviceIndexValueMap30.put("servicepath", "com.g3cloud.platform.homeitems.service.recycle");
		serviceIndexValueMap30.put("serviceobject", "RecycleService.execute");
		serviceIndexMap.put("Tp.Sys.Recycle", serviceIndexValueMap30);
		
		Map<String, String> serviceIndexValueMap31 = new HashMap<String, String>();
		serviceIndexValueMap31.put("servicepath", "com.g3cloud.platform.ui.setup.service.fieldsecurity");
		serviceIndexValueMap31.put("serviceobject", "FieldSecurityService.execute");
		// The key is lowercase after "Tp.Sys.", unlike most keys. Because matching is exact,
		// callers must send it in this form.
		serviceIndexMap.put("Tp.Sys.fieldsecurity", serviceIndexValueMap31);
		
		Map<String, String> serviceIndexValueMap32 = new HashMap<String, String>();
		serviceIndexValueMap32.put("servicepath", "com.g3cloud.platform.ui.setup.service.callboard");
		serviceIndexValueMap32.put("serviceobject", "CallBoardService.execute");
		serviceIndexMap.put("Tp.Sys.CallBoard", serviceIndexValueMap32);
		
		Map<String, String> serviceIndexValueMap33 = new HashMap<String, String>();
		serviceIndexValueMap33.put("servicepath", "com.g3cloud.platform.ui.setup.service.trigger");
		serviceIndexValueMap33.put("serviceobject", "TriggerService.execute");
		serviceIndexMap.put("Tp.Sys.Trigger", serviceIndexValueMap33);
		
		Map<String, String> serviceIndexValueMap34 = new HashMap<String, String>();
		// The key and the last package segment correspond, "SystemAuditLog" and "systemauditlog",
		// but the package is all lowercase while the key is mixed case. Only the mixed-case key is
		// stored.
		serviceIndexValueMap34.put("servicepath", "com.g3cloud.platform.ui.setup.service.systemauditlog");
		serviceIndexValueMap34.put("serviceobject", "SystemAuditLogService.execute");
		serviceIndexMap.put("Tp.Sys.SystemAuditLog", serviceIndexValueMap34);
		
		Map<String, String> serviceIndexValueMap35 = new HashMap<String, String>();
		serviceIndexValueMap35.put("servicepath", "com.g3cloud.platform.dashboard.service");
		serviceIndexValueMap35.put("serviceobject", "DashboardService.execute");
		serviceIndexMap.put("Tp.Sys.Dashboard", serviceIndexValueMap35);
		
		Map<String, String> serviceIndexValueMap36 = new HashMap<String, String>();
		serviceIndexValueMap36.put("servicepath", "com.g3cloud.platform.report.service");
		serviceIndexValueMap36.put("serviceobject", "ReportService.execute");
		// Tp.Sys.Report and Tp.Sys.NewReport are separate keys with separate packages,
		// report.service and newreport.service. Neither one is reached by a lookup of the other.
		serviceIndexMap.put("Tp.Sys.Report", serviceIndexValueMap36);
		
		Map<String, String> serviceIndexValueMap37 = new HashMap<String, String>();
		serviceIndexValueMap37.put("servicepath", "com.g3cloud.platform.ui.setup.service.sharerule");
		serviceIndexValueMap37.put("serviceobject", "ShareRuleService.execute");
		serviceIndexMap.put("Tp.Sys.ShareRule", serviceIndexValueMap37);
		
		Map<String, String> serviceIndexValueMap38 = new HashMap<String, String>();
		serviceIndexValueMap38.put("servicepath", "com.g3cloud.platform.workflowandapproval.workflow.service");
		serviceIndexValueMap38.put("serviceobject", "WorkFlowService.execute");
		serviceIndexMap.put("Tp.Sys.WorkFlow", serviceIndexValueMap38);
		
		Map<String, String> serviceIndexValueMap39 = new HashMap<String, String>();
		serviceIndexValueMap39.put("servicepath", "com.g3cloud.platform.systemlog.service");
		serviceIndexValueMap39.put("serviceobject", "LogService.execute");
		serviceIndexMap.put("Tp.Sys.Log", serviceIndexValueMap39);
		
		Map<String, String> serviceIndexValueMap40 = new HashMap<String, String>();
		// SearchService lives in the query.service package with QueryService, yet
		// Tp.Sys.SearchSetup and Tp.Sys.SearchLayout point to packages under ui.setup.service. The
		// word "Search" in a key does not fix the package.
		serviceIndexValueMap40.put("servicepath", "com.g3cloud.platform.query.service");
		serviceIndexValueMap40.put("serviceobject", "SearchService.execute");
		serviceIndexMap.put("Tp.Sys.Search", serviceIndexValueMap40);
		
		Map<String, String> serviceIndexValueMap41 = new HashMap<String, String>();
		serviceIndexValueMap41.put("servicepath", "com.g3cloud.platform.newreport.service");
		serviceIndexValueMap41.put("serviceobject", "NewReportService.execute");
		serviceIndexMap.put("Tp.Sys.NewReport", serviceIndexValueMap41);
		
		Map<String, String> serviceIndexValueMap42 = new HashMap<String, String>();
		// The key "Tp.Sys.Document" selects CCDocumentService in the ccdocument.service package.
		// The "CC" prefix appears only in the class and package names, never in the key.
		serviceIndexValueMap42.put("servicepath", "com.g3cloud.platform.ccdocument.service");
		serviceIndexValueMap42.put("serviceobject", "CCDocumentService.execute");
		serviceIndexMap.put("Tp.Sys.Document", serviceIndexValueMap42);
		
		Map<String, String> serviceIndexValueMap43 = new HashMap<String, String>();
		serviceIndexValueMap43.put("servicepath", "com.g3cloud.platform.batchoperation.service");
		serviceIndexValueMap43.put("serviceobject", "BatchOperationService.execute");
		serviceIndexMap.put("Tp.Sys.BatchOperation", serviceIndexValueMap43);
		
		Map<String, String> serviceIndexValueMap44 = new HashMap<String, String>();
		serviceIndexValueMap44.put("servicepath", "com.g3cloud.platform.ui.setup.multiLayout.service");
		serviceIndexValueMap44.put("serviceobject", "MultiLayoutService.execute");
		serviceIndexMap.put("Tp.Sys.MultiLayout", serviceIndexValueMap44);
		
		Map<String, String> serviceIndexValueMap45 = new HashMap<String, String>();
		// "Dupicate" has the same spelling in the key, package and class. The separate key
		// Tp.Sys.DupeCatcherMerge selects DuplicationService in another package.
		serviceIndexValueMap45.put("servicepath", "com.g3cloud.platform.dupicatecheck.service");
		serviceIndexValueMap45.put("serviceobject", "DupicateCheckService.execute");
		serviceIndexMap.put("Tp.Sys.DupicateCheck", serviceIndexValueMap45);
		
		Map<String, String> serviceIndexValueMap46 = new HashMap<String, String>();
		serviceIndexValueMap46.put("servicepath", "com.g3cloud.platform.ui.setup.service.usermanage");
		// Shares the usermanage package with the Tp.Sys.UserManage entry further down. The key's
		// "Registe" spelling must be sent exactly as stored.
		serviceIndexValueMap46.put("serviceobject", "BatchRegisteUserService.execute");
		serviceIndexMap.put("Tp.Sys.BatchRegisteUser", serviceIndexValueMap46);
		
		Map<String, String> serviceIndexValueMap47 = new HashMap<String, String>();
		serviceIndexValueMap47.put("servicepath", "com.g3cloud.platform.ui.setup.service.queue");
		serviceIndexValueMap47.put("serviceobject", "QueueService.execute");
		serviceIndexMap.put("Tp.Sys.Queue", serviceIndexValueMap47);
		
		Map<String, String> serviceIndexValueMap48 = new HashMap<String, String>();
		serviceIndexValueMap48.put("servicepath", "com.g3cloud.platform.applicationsetup.crm.service");
		serviceIndexValueMap48.put("serviceobject", "QuoteService.execute");
		serviceIndexMap.put("Tp.Sys.Quote", serviceIndexValueMap48);
		
		Map<String, String> serviceIndexValueMap49 = new HashMap<String, String>();
		serviceIndexValueMap49.put("servicepath", "com.g3cloud.platform.ui.setup.service.recordtype");
		serviceIndexValueMap49.put("serviceobject", "RecordtypeService.execute");
		serviceIndexMap.put("Tp.Sys.Recordtype", serviceIndexValueMap49);
		
		Map<String, String> serviceIndexValueMap50 = new HashMap<String, String>();
		serviceIndexValueMap50.put("servicepath", "com.g3cloud.platform.ui.setup.service.batchdelete");
		serviceIndexValueMap50.put("serviceobject", "BatchDeleteService.execute");
		serviceIndexMap.put("Tp.Sys.BatchDelete", serviceIndexValueMap50);
		
		Map<String, String> serviceIndexValueMap51 = new HashMap<String, String>();
		serviceIndexValueMap51.put("servicepath", "com.g3cloud.platform.ui.setup.service.viewbutton");
		serviceIndexValueMap51.put("serviceobject", "ViewButtonService.execute");
		serviceIndexMap.put("Tp.Sys.ViewButton", serviceIndexValueMap51);
		
		Map<String, String> serviceIndexValueMap52 = new HashMap<String, String>();
		// This package starts with com.zentario, unlike the com.g3cloud packages used by the other
		// entries. A caller that joins applicationPath, a dot and the class part gets
		// com.zentario.chatter.service.ChatterService here.
		serviceIndexValueMap52.put("servicepath", "com.zentario.chatter.service");
		serviceIndexValueMap52.put("serviceobject", "ChatterService.execute");
		serviceIndexMap.put("Tp.Sys.Chatter", serviceIndexValueMap52);
		
		Map<String, String> serviceIndexValueMap53 = new HashMap<String, String>();
		serviceIndexValueMap53.put("servicepath", "com.g3cloud.platform.ui.setup.service.outlookConfig");
		serviceIndexValueMap53.put("serviceobject", "OutlookConfigService.execute");
		serviceIndexMap.put("Tp.Sys.OutlookConfig", serviceIndexValueMap53);
		
		Map<String, String> serviceIndexValueMap54 = new HashMap<String, String>();
		// Despite the dashboard wording in its class name, this entry uses the crm package, not
		// the dashboard.service package used by the Dashboard and DashboardReport entries.
		serviceIndexValueMap54.put("servicepath", "com.g3cloud.platform.applicationsetup.crm.service");
		serviceIndexValueMap54.put("serviceobject", "StandardDashboardService.execute");
		// This key uses underscores, "Tp_Sys_", not the dotted prefix. A dotted form of the same
		// name will not match.
		serviceIndexMap.put("Tp_Sys_Standardashbord", serviceIndexValueMap54);
		
		Map<String, String> serviceIndexValueMap55 = new HashMap<String, String>();
		serviceIndexValueMap55.put("servicepath", "com.g3cloud.platform.ui.setup.service.visualpage");
		// The key "Tp.Sys.Page" selects VisualPageService. Tp.Sys.MainPage, just below, is a
		// different index with its own package.
		serviceIndexValueMap55.put("serviceobject", "VisualPageService.execute");
		serviceIndexMap.put("Tp.Sys.Page", serviceIndexValueMap55);
		
		Map<String, String> serviceIndexValueMap56 = new HashMap<String, String>();
		serviceIndexValueMap56.put("servicepath", "com.g3cloud.platform.homeitems.service.mainpage");
		serviceIndexValueMap56.put("serviceobject", "MainPageService.execute");
		serviceIndexMap.put("Tp.Sys.MainPage", serviceIndexValueMap56);
		
		Map<String, String> serviceIndexValueMap57 = new HashMap<String, String>();
		serviceIndexValueMap57.put("servicepath", "com.g3cloud.platform.ui.setup.service.passwordPolicy");
		serviceIndexValueMap57.put("serviceobject", "PasswordPolicyService.execute");
		serviceIndexMap.put("Tp.Sys.PasswordPolicy", serviceIndexValueMap57);
		
		Map<String, String> serviceIndexValueMap58 = new HashMap<String, String>();
		serviceIndexValueMap58.put("servicepath", "com.g3cloud.platform.ui.setup.service.searchsetupservice");
		serviceIndexValueMap58.put("serviceobject", "SearchSetupService.execute");
		serviceIndexMap.put("Tp.Sys.SearchSetup", serviceIndexValueMap58);
		
		Map<String, String> serviceIndexValueMap59 = new HashMap<String, String>();
		serviceIndexValueMap59.put("servicepath", "com.g3cloud.platform.ui.setup.service.currency");
		serviceIndexValueMap59.put("serviceobject", "CurrencyManageService.execute");
		serviceIndexMap.put("Tp.Sys.Currency", serviceIndexValueMap59);
		
		Map<String, String> serviceIndexValueMap60 = new HashMap<String, String>();
		serviceIndexValueMap60.put("servicepath", "com.g3cloud.platform.publicgroup.service");
		serviceIndexValueMap60.put("serviceobject", "PublicGroupService.execute");
		serviceIndexMap.put("Tp.Sys.PublicGroup", serviceIndexValueMap60);
		
		Map<String, String> serviceIndexValueMap61 = new HashMap<String, String>();
		serviceIndexValueMap61.put("servicepath", "com.g3cloud.platform.ui.setup.service.custombtns");
		serviceIndexValueMap61.put("serviceobject", "CustomButtonService.execute");
		serviceIndexMap.put("Tp.Sys.CustomButton", serviceIndexValueMap61);
		
		Map<String, String> serviceIndexValueMap62 = new HashMap<String, String>();
		serviceIndexValueMap62.put("servicepath", "com.g3cloud.platform.ui.setup.service.fieldtrack");
		// This entry's package is the fieldtrack one, the same string as Tp.Sys.FieldTrack, while
		// Tp.Sys.Currency points to the currency package. Any combined class name for this index
		// is therefore built under fieldtrack.
		serviceIndexValueMap62.put("serviceobject", "AdvancedCurrencyManageService.execute");
		serviceIndexMap.put("Tp.Sys.CurrencyAdv", serviceIndexValueMap62);
		
		Map<String, String> serviceIndexValueMap63 = new HashMap<String, String>();
		serviceIndexValueMap63.put("servicepath", "com.g3cloud.platform.ui.setup.service.ccfag");
		serviceIndexValueMap63.put("serviceobject", "CCFagService.execute");
		serviceIndexMap.put("Tp.Sys.CCFag", serviceIndexValueMap63);
		
		// Contact is put again near the end of the block with the same values. The later put is
		// the one that stays, so both entries must be edited together.
		Map<String, String> serviceIndexValueMap64 = new HashMap<String, String>();
		serviceIndexValueMap64.put("servicepath", "com.g3cloud.platform.applicationsetup.crm.service");
		serviceIndexValueMap64.put("serviceobject", "ContactService.execute");
		serviceIndexMap.put("Tp.Sys.Contact", serviceIndexValueMap64);
		
		Map<String, String> serviceIndexValueMap65 = new HashMap<String, String>();
		serviceIndexValueMap65.put("servicepath", "com.g3cloud.platform.ui.setup.service.customerinfo");
		serviceIndexValueMap65.put("serviceobject", "CustomerService.execute");
		serviceIndexMap.put("Tp.Sys.Customer", serviceIndexValueMap65);
		
		Map<String, String> serviceIndexValueMap66 = new HashMap<String, String>();
		serviceIndexValueMap66.put("servicepath", "com.g3cloud.platform.ui.setup.service.customobjects");
		serviceIndexValueMap66.put("serviceobject", "CustomObjectSetupService.query");
		// The second CustomObject index, selecting the query method in the same customobjects
		// package as Add and Modify.
		serviceIndexMap.put("Tp.Sys.CustomObject.Query", serviceIndexValueMap66);
		
		Map<String, String> serviceIndexValueMap67 = new HashMap<String, String>();
		serviceIndexValueMap67.put("servicepath", "com.g3cloud.platform.ui.setup.service.layout");
		serviceIndexValueMap67.put("serviceobject", "LayoutService.queryObj");
		serviceIndexMap.put("Tp.Sys.Layout.Query", serviceIndexValueMap67);
		
		Map<String, String> serviceIndexValueMap68 = new HashMap<String, String>();
		serviceIndexValueMap68.put("servicepath", "com.g3cloud.platform.ui.setup.service.layout");
		serviceIndexValueMap68.put("serviceobject", "LayoutService.addObj");
		serviceIndexMap.put("Tp.Sys.Layout.Add", serviceIndexValueMap68);
		
		Map<String, String> serviceIndexValueMap69 = new HashMap<String, String>();
		serviceIndexValueMap69.put("servicepath", "com.g3cloud.platform.common.service");
		// The method part is "serviceDispatch", the same spelling as the Field entry and different
		// from the "serviceDispatcher" used by Profile.
		serviceIndexValueMap69.put("serviceobject", "CommonService.serviceDispatch");
		serviceIndexMap.put("Tp.Sys.Common", serviceIndexValueMap69);
		
		Map<String, String> serviceIndexValueMap70 = new HashMap<String, String>();
		serviceIndexValueMap70.put("servicepath", "com.g3cloud.platform.ui.setup.service.tablayout");
		serviceIndexValueMap70.put("serviceobject", "TabLayoutService.execute");
		serviceIndexMap.put("Tp.Sys.TabLayout", serviceIndexValueMap70);
		
		Map<String, String> serviceIndexValueMap71 = new HashMap<String, String>();
		serviceIndexValueMap71.put("servicepath", "com.g3cloud.platform.duplication.service");
		// The key "DupeCatcherMerge" selects DuplicationService in the duplication.service
		// package. Neither name appears in the key.
		serviceIndexValueMap71.put("serviceobject", "DuplicationService.execute");
		serviceIndexMap.put("Tp.Sys.DupeCatcherMerge", serviceIndexValueMap71);
		
		Map<String, String> serviceIndexValueMap72 = new HashMap<String, String>();
		serviceIndexValueMap72.put("servicepath", "com.g3cloud.platform.applicationsetup.crm.service");
		serviceIndexValueMap72.put("serviceobject", "PriceBookService.execute");
		serviceIndexMap.put("Tp.Sys.PriceBook", serviceIndexValueMap72);
		
		Map<String, String> serviceIndexValueMap73 = new HashMap<String, String>();
		serviceIndexValueMap73.put("servicepath", "com.g3cloud.platform.applicationsetup.crm.service");
		serviceIndexValueMap73.put("serviceobject", "OpportunityPdtService.execute");
		serviceIndexMap.put("Tp.Sys.OpportunityPdt", serviceIndexValueMap73);
		
		Map<String, String> serviceIndexValueMap74 = new HashMap<String, String>();
		serviceIndexValueMap74.put("servicepath", "com.g3cloud.platform.ui.setup.service.forecast");
		serviceIndexValueMap74.put("serviceobject", "ForecastService.execute");
		serviceIndexMap.put("Tp.Sys.Forecast", serviceIndexValueMap74);
		
		Map<String, String> serviceIndexValueMap75 = new HashMap<String, String>();
		serviceIndexValueMap75.put("servicepath", "com.g3cloud.platform.callcenter.service");
		serviceIndexValueMap75.put("serviceobject", "CallCenterService.execute");
		serviceIndexMap.put("Tp.Sys.CallCenter", serviceIndexValueMap75);
		
		Map<String, String> serviceIndexValueMap76 = new HashMap<String, String>();
		serviceIndexValueMap76.put("servicepath", "com.g3cloud.platform.staticresource.service");
		serviceIndexValueMap76.put("serviceobject", "StaticResourceService.execute");
		serviceIndexMap.put("Tp.Sys.StaticResource", serviceIndexValueMap76);
		
		Map<String, String> serviceIndexValueMap77 = new HashMap<String, String>();
		serviceIndexValueMap77.put("servicepath", "com.g3cloud.platform.ui.setup.service.listlayout");
		serviceIndexValueMap77.put("serviceobject", "ListLayoutService.execute");
		serviceIndexMap.put("Tp.Sys.ListLayout", serviceIndexValueMap77);
		
		Map<String, String> serviceIndexValueMap78 = new HashMap<String, String>();
		serviceIndexValueMap78.put("servicepath", "com.g3cloud.platform.schedulableprg.service");
		serviceIndexValueMap78.put("serviceobject", "SchedulablePrgService.execute");
		serviceIndexMap.put("Tp.Sys.SchedulablePrg", serviceIndexValueMap78);
		
		Map<String, String> serviceIndexValueMap79 = new HashMap<String, String>();
		serviceIndexValueMap79.put("servicepath", "com.g3cloud.platform.assignment.service");
		serviceIndexValueMap79.put("serviceobject", "AssignmentService.excute");
		// The method part is returned exactly as written, "excute" here, so whatever consumes it
		// receives that spelling.
		serviceIndexMap.put("Tp.Sys.AssignmentRule", serviceIndexValueMap79);
		
		Map<String, String> serviceIndexValueMap80 = new HashMap<String, String>();
		serviceIndexValueMap80.put("servicepath", "com.g3cloud.platform.ui.setup.service.userinterface");
		// The key "UiSetup" selects UserInterfaceService. The class name cannot be derived from
		// the key.
		serviceIndexValueMap80.put("serviceobject", "UserInterfaceService.execute");
		serviceIndexMap.put("Tp.Sys.UiSetup", serviceIndexValueMap80);
		
		Map<String, String> serviceIndexValueMap81 = new HashMap<String, String>();
		serviceIndexValueMap81.put("servicepath", "com.g3cloud.platform.appexchange.service");
		// Download and Upload share the appexchange.service package but name different classes.
		// Each key must carry its full suffix, because "Tp.Sys.AppExchange" alone has no entry.
		serviceIndexValueMap81.put("serviceobject", "AppExchangeDownloadService.execute");
		serviceIndexMap.put("Tp.Sys.AppExchangeDownload", serviceIndexValueMap81);
		
		Map<String, String> serviceIndexValueMap82 = new HashMap<String, String>();
		serviceIndexValueMap82.put("servicepath", "com.g3cloud.platform.exchange.service");
		serviceIndexValueMap82.put("serviceobject", "ExchangeService.execute");
		serviceIndexMap.put("Tp.Sys.Exchange", serviceIndexValueMap82);
		
		Map<String, String> serviceIndexValueMap83 = new HashMap<String, String>();
		serviceIndexValueMap83.put("servicepath", "com.g3cloud.platform.ui.setup.service.usermanage");
		serviceIndexValueMap83.put("serviceobject", "UserManageService.execute");
		serviceIndexMap.put("Tp.Sys.UserManage", serviceIndexValueMap83);
		
		Map<String, String> serviceIndexValueMap84 = new HashMap<String, String>();
		serviceIndexValueMap84.put("servicepath", "com.g3cloud.platform.query.service");
		// This entry selects QueryService's execute method, so the same class is reached with
		// three different method parts across the Query, CustomQuery and QueryById keys.
		serviceIndexValueMap84.put("serviceobject", "QueryService.execute");
		serviceIndexMap.put("Tp.Sys.CustomQuery", serviceIndexValueMap84);
		
		Map<String, String> serviceIndexValueMap85 = new HashMap<String, String>();
		serviceIndexValueMap85.put("servicepath", "com.g3cloud.platform.ui.setup.service.datamanage");
		serviceIndexValueMap85.put("serviceobject", "DataManageService.execute");
		serviceIndexMap.put("Tp.Sys.DataManage", serviceIndexValueMap85);
		
		Map<String, String> serviceIndexValueMap86 = new HashMap<String, String>();
		serviceIndexValueMap86.put("servicepath", "com.g3cloud.platform.masssms.service");
		// The key writes "Sms" in mixed case while the class writes "SMS". Only the key's casing
		// matters for matching; the class name is returned as written.
		serviceIndexValueMap86.put("serviceobject", "MassSMSService.execute");
		serviceIndexMap.put("Tp.Sys.MassSms", serviceIndexValueMap86);
		
		Map<String, String> serviceIndexValueMap87 = new HashMap<String, String>();
		serviceIndexValueMap87.put("servicepath", "com.g3cloud.platform.ui.setup.service.validate");
		serviceIndexValueMap87.put("serviceobject", "ValidateService.execute");
		serviceIndexMap.put("Tp.Sys.Validate", serviceIndexValueMap87);
		
		Map<String, String> serviceIndexValueMap88 = new HashMap<String, String>();
		serviceIndexValueMap88.put("servicepath", "com.g3cloud.platform.ui.setup.service.fiscalyear");
		serviceIndexValueMap88.put("serviceobject", "FiscalyearService.execute");
		serviceIndexMap.put("Tp.Sys.Fiscalyear", serviceIndexValueMap88);
		
		Map<String, String> serviceIndexValueMap89 = new HashMap<String, String>();
		serviceIndexValueMap89.put("servicepath", "com.g3cloud.platform.appexchange.service");
		serviceIndexValueMap89.put("serviceobject", "AppExchangeUploadService.execute");
		serviceIndexMap.put("Tp.Sys.AppExchangeUpload", serviceIndexValueMap89);
		
		Map<String, String> serviceIndexValueMap90 = new HashMap<String, String>();
		serviceIndexValueMap90.put("servicepath", "com.g3cloud.platform.ui.setup.service.userself");
		// The method part starts with a capital U, "UserSelfModify", unlike the lowerCamel method
		// parts used elsewhere. It is returned exactly as written.
		serviceIndexValueMap90.put("serviceobject", "UserSelfService.UserSelfModify");
		serviceIndexMap.put("Tp.Sys.UserSelf.Modify", serviceIndexValueMap90);
		
		Map<String, String> serviceIndexValueMap91 = new HashMap<String, String>();
		serviceIndexValueMap91.put("servicepath", "com.g3cloud.platform.ui.setup.service.role");
		serviceIndexValueMap91.put("serviceobject", "RoleService.execute");
		serviceIndexMap.put("Tp.Sys.Role", serviceIndexValueMap91);
		
		Map<String, String> serviceIndexValueMap92 = new HashMap<String, String>();
		serviceIndexValueMap92.put("servicepath", "com.g3cloud.platform.view.service");
		serviceIndexValueMap92.put("serviceobject", "ViewService.execute");
		serviceIndexMap.put("Tp.Sys.View", serviceIndexValueMap92);
		
		Map<String, String> serviceIndexValueMap93 = new HashMap<String, String>();
		serviceIndexValueMap93.put("servicepath", "com.g3cloud.platform.activity.task.service");
		// The key "Tp.Sys.Task" selects ActivityService in the activity.task.service package, so
		// the key names the package segment, not the class.
		serviceIndexValueMap93.put("serviceobject", "ActivityService.execute");
		serviceIndexMap.put("Tp.Sys.Task", serviceIndexValueMap93);
		
		Map<String, String> serviceIndexValueMap94 = new HashMap<String, String>();
		serviceIndexValueMap94.put("servicepath", "com.g3cloud.platform.ui.setup.service.translationworkbench");
		serviceIndexValueMap94.put("serviceobject", "TranslationWorkbenchService.execute");
		serviceIndexMap.put("Tp.Sys.TranslationWorkbench", serviceIndexValueMap94);
		
		Map<String, String> serviceIndexValueMap95 = new HashMap<String, String>();
		serviceIndexValueMap95.put("servicepath", "com.g3cloud.platform.checkfield.service");
		serviceIndexValueMap95.put("serviceobject", "CheckFieldService.execute");
		serviceIndexMap.put("Tp.Sys.CheckField", serviceIndexValueMap95);
		
		Map<String, String> serviceIndexValueMap96 = new HashMap<String, String>();
		// This package has no "service" segment. The Opportunity entry's package,
		// homeitems.sales.opportunity, has none either.
		serviceIndexValueMap96.put("servicepath", "com.g3cloud.platform.attendance");
		serviceIndexValueMap96.put("serviceobject", "AttendanceService.execute");
		serviceIndexMap.put("Tp.Sys.Attendance", serviceIndexValueMap96);
		
		Map<String, String> serviceIndexValueMap97 = new HashMap<String, String>();
		serviceIndexValueMap97.put("servicepath", "com.g3cloud.platform.ui.setup.service.approvaldatamove");
		serviceIndexValueMap97.put("serviceobject", "ApprovalDataMoveService.execute");
		serviceIndexMap.put("Tp.Sys.ApprovalDataMove", serviceIndexValueMap97);
		
		// Opportunity is put again near the end of the block with identical values, and that later
		// put replaces this one in the map.
		Map<String, String> serviceIndexValueMap98 = new HashMap<String, String>();
		serviceIndexValueMap98.put("servicepath", "com.g3cloud.platform.homeitems.sales.opportunity");
		serviceIndexValueMap98.put("serviceobject", "OpportunityService.execute");
		serviceIndexMap.put("Tp.Sys.Opportunity", serviceIndexValueMap98);
		
		Map<String, String> serviceIndexValueMap99 = new HashMap<String, String>();
		serviceIndexValueMap99.put("servicepath", "com.g3cloud.platform.workflowandapproval.approval.service");
		serviceIndexValueMap99.put("serviceobject", "ApprovalService.execute");
		// Lowercase "approval" after the prefix. Only this exact casing matches.
		serviceIndexMap.put("Tp.Sys.approval", serviceIndexValueMap99);
		
		Map<String, String> serviceIndexValueMap100 = new HashMap<String, String>();
		serviceIndexValueMap100.put("servicepath", "com.g3cloud.platform.query.service");
		serviceIndexValueMap100.put("serviceobject", "QueryService.queryObjectRecordById");
		// Unlike the Layout and CustomObject families, this QueryService method is selected by a
		// distinct key rather than a "Tp.Sys.Query.*" suffix. "Tp.Sys.Query.ById" would be
		// rejected.
		serviceIndexMap.put("Tp.Sys.QueryById", serviceIndexValueMap100);
		
		Map<String, String> serviceIndexValueMap101 = new HashMap<String, String>();
		serviceIndexValueMap101.put("servicepath", "com.g3cloud.platform.ui.setup.service.customobjects");
		serviceIndexValueMap101.put("serviceobject", "CustomObjectSetupService.modifyObj");
		// The Modify index for CustomObject selects modifyObj, the same method name LayoutService
		// uses for Tp.Sys.Layout.Modify, but in the customobjects package.
		serviceIndexMap.put("Tp.Sys.CustomObject.Modify", serviceIndexValueMap101);
		
		Map<String, String> serviceIndexValueMap102 = new HashMap<String, String>();
		serviceIndexValueMap102.put("servicepath", "com.g3cloud.platform.ui.setup.service.area");
		serviceIndexValueMap102.put("serviceobject", "AreaService.execute");
		serviceIndexMap.put("Tp.Sys.Area", serviceIndexValueMap102);
		
		Map<String, String> serviceIndexValueMap103 = new HashMap<String, String>();
		serviceIndexValueMap103.put("servicepath", "com.g3cloud.platform.customSetting.service");
		serviceIndexValueMap103.put("serviceobject", "CustomSettingService.execute");
		serviceIndexMap.put("Tp.Sys.CustomSetting", serviceIndexValueMap103);
		
		Map<String, String> serviceIndexValueMap104 = new HashMap<String, String>();
		serviceIndexValueMap104.put("servicepath", "com.g3cloud.platform.resourceaccesscontroller.service");
		// The key says PermissionGroup and the class is PermissionGroupService, but the package is
		// resourceaccesscontroller.service, so the package cannot be guessed from the key.
		serviceIndexValueMap104.put("serviceobject", "PermissionGroupService.execute");
		serviceIndexMap.put("Tp.Sys.PermissionGroup", serviceIndexValueMap104);
		
		Map<String, String> serviceIndexValueMap105 = new HashMap<String, String>();
		serviceIndexValueMap105.put("servicepath", "com.g3cloud.platform.ui.setup.service.layout");
		serviceIndexValueMap105.put("serviceobject", "LayoutService.deleteObj");
		serviceIndexMap.put("Tp.Sys.Layout.Delete", serviceIndexValueMap105);
		
		Map<String, String> serviceIndexValueMap106 = new HashMap<String, String>();
		serviceIndexValueMap106.put("servicepath", "com.g3cloud.platform.ui.setup.service.fiscalyear");
		// Shares the fiscalyear package with Tp.Sys.Fiscalyear but names FiscalquarterService.
		// Each key has its own inner map, so changing one package string leaves the other entry as
		// it is.
		serviceIndexValueMap106.put("serviceobject", "FiscalquarterService.execute");
		serviceIndexMap.put("Tp.Sys.Fiscalquarter", serviceIndexValueMap106);
		
		Map<String, String> serviceIndexValueMap107 = new HashMap<String, String>();
		serviceIndexValueMap107.put("servicepath", "com.g3cloud.platform.applicationsetup.crm.modcase.service");
		serviceIndexValueMap107.put("serviceobject", "EscalationService.excute");
		// The method part is returned exactly as written, "excute" here, so whatever consumes it
		// receives that spelling.
		serviceIndexMap.put("Tp.Sys.EscalationRule", serviceIndexValueMap107);
		
		Map<String, String> serviceIndexValueMap108 = new HashMap<String, String>();
		serviceIndexValueMap108.put("servicepath", "com.g3cloud.platform.ui.setup.service.changemydisplay");
		serviceIndexValueMap108.put("serviceobject", "ChangeMyDisplayService.execute");
		// The key and class name match directly here; the package is the lowercase form,
		// changemydisplay, under ui.setup.service.
		serviceIndexMap.put("Tp.Sys.ChangeMyDisplay", serviceIndexValueMap108);
		
		Map<String, String> serviceIndexValueMap109 = new HashMap<String, String>();
		serviceIndexValueMap109.put("servicepath", "com.g3cloud.platform.ui.setup.service.customsearchobjects");
		serviceIndexValueMap109.put("serviceobject", "CustomSearchObjectsService.execute");
		serviceIndexMap.put("Tp.Sys.CustomSearchObjects", serviceIndexValueMap109);
		
		Map<String, String> serviceIndexValueMap110 = new HashMap<String, String>();
		serviceIndexValueMap110.put("servicepath", "com.g3cloud.platform.ui.setup.masterDetailAdd.service");
		// The package segment is "masterDetailAdd", in camelCase, while the key is
		// "MasterDetailAdd". Only the key's form is matched.
		serviceIndexValueMap110.put("serviceobject", "MasterDetailAddService.execute");
		serviceIndexMap.put("Tp.Sys.MasterDetailAdd", serviceIndexValueMap110);
		
		Map<String, String> serviceIndexValueMap111 = new HashMap<String, String>();
		serviceIndexValueMap111.put("servicepath", "com.g3cloud.platform.tianyancha.service");
		// The first of two puts for this key; the second follows a few entries below with the same
		// values.
		serviceIndexValueMap111.put("serviceobject", "TianYanChaService.execute");
		serviceIndexMap.put("Tp.Sys.TianYanCha", serviceIndexValueMap111);
		
		Map<String, String> serviceIndexValueMap112 = new HashMap<String, String>();
		serviceIndexValueMap112.put("servicepath", "com.g3cloud.platform.ui.setup.service.approvaldatamove");
		serviceIndexValueMap112.put("serviceobject", "ApprovalDataMoveService.execute");
		// Same key as the earlier "Tp.Sys.ApprovalDataMove" put, with the same values. This put
		// replaces the earlier one, so an edit made only to the earlier entry would have no
		// effect.
		serviceIndexMap.put("Tp.Sys.ApprovalDataMove", serviceIndexValueMap112);
		
		Map<String, String> serviceIndexValueMap113 = new HashMap<String, String>();
		serviceIndexValueMap113.put("servicepath", "com.g3cloud.platform.applicationsetup.crm.service");
		serviceIndexValueMap113.put("serviceobject", "ContactService.execute");
		// Repeats the earlier "Tp.Sys.Contact" entry with the same values. This later put is the
		// one that stays in the map.
		serviceIndexMap.put("Tp.Sys.Contact", serviceIndexValueMap113);
		
		Map<String, String> serviceIndexValueMap114 = new HashMap<String, String>();
		serviceIndexValueMap114.put("servicepath", "com.g3cloud.platform.homeitems.sales.opportunity");
		serviceIndexValueMap114.put("serviceobject", "OpportunityService.execute");
		// Repeats the earlier "Tp.Sys.Opportunity" entry with the same values. This later put is
		// the one that stays in the map.
		serviceIndexMap.put("Tp.Sys.Opportunity", serviceIndexValueMap114);
		
		Map<String, String> serviceIndexValueMap115 = new HashMap<String, String>();
		serviceIndexValueMap115.put("servicepath", "com.g3cloud.platform.globaloperation.service");
		serviceIndexValueMap115.put("serviceobject", "GlobalOperationService.execute");
		// Repeats the earlier "Tp.Sys.GlobalOperation" entry with the same values. This later put
		// is the one that stays in the map.
		serviceIndexMap.put("Tp.Sys.GlobalOperation", serviceIndexValueMap115);
		
		Map<String, String> serviceIndexValueMap116 = new HashMap<String, String>();
		serviceIndexValueMap116.put("servicepath", "com.g3cloud.platform.file.service");
		serviceIndexValueMap116.put("serviceobject", "FileService.execute");
		// Repeats the earlier "Tp.Sys.File" entry with the same values. This later put is the one
		// that stays in the map.
		serviceIndexMap.put("Tp.Sys.File", serviceIndexValueMap116);
		
		Map<String, String> serviceIndexValueMap117 = new HashMap<String, String>();
		serviceIndexValueMap117.put("servicepath", "com.g3cloud.platform.tianyancha.service");
		serviceIndexValueMap117.put("serviceobject", "TianYanChaService.execute");
		// Repeats the "Tp.Sys.TianYanCha" entry just above with the same values. This later put is
		// the one that stays in the map.
		serviceIndexMap.put("Tp.Sys.TianYanCha", serviceIndexValueMap117);
		
		Map<String, String> serviceIndexValueMap118 = new HashMap<String, String>();
		serviceIndexValueMap118.put("servicepath", "com.g3cloud.platform.emailobject.service");
		serviceIndexValueMap118.put("serviceobject", "CCEmailService.execute");
		// CCEmail is a separate index from EmailTemplate and ActionEmail, each with its own
		// package and class, so changing one leaves the other two unaffected.
		serviceIndexMap.put("Tp.Sys.CCEmail", serviceIndexValueMap118);
		
		Map<String, String> serviceIndexValueMap119 = new HashMap<String, String>();
		serviceIndexValueMap119.put("servicepath", "com.g3cloud.platform.textmessage.service");
		serviceIndexValueMap119.put("serviceobject", "TextMessageService.execute");
		// The last put in the block. Once the static initializer finishes, the table holds the
		// final value for every key, and lookups read that state from then on.
		serviceIndexMap.put("Tp.Sys.TextMessage", serviceIndexValueMap119);

    }
}
