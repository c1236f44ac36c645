/*
 * Returns the Java source template that PeakInvoker.fillTemplate fills: a class extending
 * CCService and implementing PeakFunction, holding the user, a DevLogger and a CCBotService. Its
 * placeholders are the class name, the body marker, the package line and the fag import, and each
 * must match the literal text fillTemplate searches for. The generated execute starts from a
 * successful ServiceResult and runs the inserted body. It turns any Exception into an error
 * message plus a DevLogger entry.
 */
package com.zentario.core.cls.ccpeak;

import org.apache.log4j.Logger;

public class PeakTemplate {
	private Logger logger = Logger.getLogger(PeakTemplate.class);

	/**
	 * Builds fresh text on every call, so callers may edit the returned string freely.
	 */
	public static String getSource() {
		StringBuffer src = new StringBuffer();
		// This exact line is what fillTemplate swaps for the tenant package; editing it stops that
		// replacement.
		src.append("package com.zentario.core.ccpeak;\n");
		src.append("import java.util.*;\n");
		src.append("import java.math.*;\n");
		src.append("import java.text.*;\n");
		src.append("import com.g3cloud.util.*;\n");
		src.append("import net.sourceforge.pinyin4j.PinyinHelper;\n"); //拼音转换
		src.append("import com.g3cloud.dbu.oltp.*;\n");
		src.append("import com.zentario.core.BusiException;\n");
		src.append("import com.zentario.core.service.ServiceResult;\n");
		src.append("import com.zentario.core.service.CCLocker;\n");
		src.append("import com.zentario.core.utils.EncryptUtils;\n");
		src.append("import com.g3cloud.common.UserInfo;\n");
		src.append("import com.g3cloud.platform.object.service.CCService;\n");
		src.append("import com.g3cloud.platform.object.remote.CCRemoteClient;\n");
		src.append("import com.g3cloud.platform.object.remote.bean.CCRemoteResult;\n");
		src.append("import com.g3cloud.platform.object.service.CCBotService;\n");
		src.append("import com.g3cloud.util.Currency;\n");
		src.append("import com.g3cloud.platform.object.CCObject;\n");
		src.append("import com.g3cloud.platform.object.service.SummaryCalculation;\n");
		src.append("import com.g3cloud.platform.common.service.emailservice.SendEmail;\n");//发送邮件类
		src.append("import com.g3cloud.platform.common.service.SendSMSService;\n");//发送短信类
		src.append("import org.apache.thrift.*;\n");
		src.append("import org.apache.thrift.protocol.*;\n");
		src.append("import org.apache.thrift.transport.*;\n");
		src.append("import org.apache.thrift.server.*;\n");
		src.append("import org.apache.thrift.scheme.*;\n");
		src.append("import org.apache.thrift.async.*;\n");
		src.append("import org.apache.thrift.server.AbstractNonblockingServer.*;\n");
		src.append("import jakarta.annotation.Generated;\n");
		src.append("import org.slf4j.Logger;\n");
		src.append("import org.slf4j.LoggerFactory;\n");
		src.append("import java.nio.ByteBuffer;\n");
		// The wildcard import lets inserted code name tenant fag classes without qualification.
		src.append("import com.zentario.core.fag.COLTP.*;\n");// 编译时替换为租户对应的fag包
		src.append("import com.zentario.core.cls.ccpeak.PeakFunction;\n");
		
		src.append("import com.zentario.cclog.DevLogger;\n");
		// $PeakFunctionImpl appears here and in the constructor, and both are replaced together.
		src.append("public class $PeakFunctionImpl  extends CCService implements PeakFunction {\n");

		src.append("  private UserInfo userInfo; \n");
		src.append("  private DevLogger cclogger; \n");
		src.append("  private CCBotService cbs; \n");
		// PeakInvoker looks up this public constructor reflectively by its single UserInfo
		// parameter.
		src.append("  public $PeakFunctionImpl(UserInfo userInfo) { \n");
		src.append("    super(userInfo); \n");
		src.append("    this.userInfo = userInfo; \n");
		src.append("    this.cbs = new CCBotService(userInfo); \n");
		src.append("  } \n");
		src.append("  \n");
		src.append("  public ServiceResult execute() { \n");
		// These three appends lack "\n", so they join one generated line, which shifts compiler
		// diagnostic line numbers for the inserted body. The logger is created on the first
		// execute and reused after that.
		src.append("    if(cclogger == null) {");
		src.append("       cclogger = new DevLogger(userInfo);");
		src.append("    }");
		// The inserted code reaches the result through the name trigger, so renaming this variable
		// breaks every filled body.
		src.append("    ServiceResult trigger = new ServiceResult(); \n");
		src.append("    trigger.setSuccess(true); \n");
		src.append("    trigger.setRtnInfo(\"执行成功！\"); \n");
		src.append("    try{ \n");
		// A return inside the inserted body ends execute early with whatever state trigger holds.
		src.append("    $triggerSrc \n");
		// Only Exception is caught here; an Error thrown by the inserted body leaves execute.
		src.append("    }catch(Exception e){ \n");
		// The message is prefixed and trimmed, e.g. "[ccpeak提示]：" followed by the exception's
		// toString.
		src.append("     trigger.addErrorMessage(\"[ccpeak提示]：\"+e.toString().trim()); \n");
		src.append("     this.cclogger.devLogError(this.getClass().getName() + \"定时类执行提示：\", e); \n");
		// The same result object is returned, now carrying the error message added above.
		src.append("     return  trigger; \n");
		src.append("    } \n");
		src.append("    return  trigger;\n");
		src.append("  }\n");
		src.append("}\n");
		return src.toString();
	}

}
