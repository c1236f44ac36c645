/*
 * Supplies the Java source skeletons that fillTemplate fills with tenant trigger code. Each
 * builder appends one source line per call, so a compiler diagnostic's line number maps straight
 * onto the template plus the inserted user lines. The $triggerSrc placeholder receives the user
 * code and $TriggerFunctionImpl the class name, while fillTemplate rewrites the package line and
 * the COLTP import to the tenant's packages. getSource keeps a fixed class name and a different
 * doTrigger signature, and testSrc uses another package.
 */
package com.zentario.core.trigger;

import org.apache.log4j.Logger;

public class TriggerTemplate {
    private Logger logger = Logger.getLogger(TriggerTemplate.class);

    /**
     * Original template, selected by version "1". The class is named TriggerFunctionImpl in the
     * text itself, and doTrigger receives the DataContext and UserInfo as parameters, creating a
     * DevLogger on each call.
     */
    public static String getSource() {
        StringBuffer src = new StringBuffer();

        src.append("package com.zentario.core.trigger;\n");
        src.append("import java.util.*;\n");
        src.append("import java.math.*;\n");
        src.append("import org.apache.cayenne.query.SelectQuery;\n");
        src.append("import org.apache.cayenne.exp.*;\n");
        src.append("import org.apache.cayenne.access.DataContext;\n");
        src.append("import com.g3cloud.dbu.oltp.*;\n");
        src.append("import com.zentario.core.service.ServiceResult;\n");
        src.append("import com.g3cloud.common.UserInfo;\n");
        src.append("import com.g3cloud.util.IDGenerator;\n");
        src.append("import com.g3cloud.util.TimeUtil;\n");
        src.append("import com.g3cloud.platform.query.service.QueryUtils;\n");
        src.append("import com.g3cloud.platform.object.service.SummaryCalculation;\n");
        src.append("import com.zentario.cclog.DevLogger;\n");
        src.append("import com.g3cloud.common.ccexecutor.bytecode.InjectionSystem;\n");
        src.append("public class TriggerFunctionImpl  implements TriggerFunction {\n");
        src.append("  private DevLogger cclogger; \n");
        src.append("  public ServiceResult doTrigger(DataContext context,Map record_old,Map record_new,UserInfo userInfo) { \n");
        src.append("    System.out.println(\"******Trigger  begin*******\");\n");
        src.append("    ServiceResult trigger = new ServiceResult(); \n");
        src.append("    trigger.setSuccess(true); \n");
        src.append("    trigger.setRtnInfo(\"执行成功！\"); \n");
        src.append("    this.cclogger = new DevLogger(userInfo); \n");
        src.append("    $triggerSrc \n");
        // Reached only when the user code neither returns nor throws, so record_new is added to
        // the result only on normal completion.
        src.append("    trigger.put(\"record_new\",record_new); \n");
        src.append("    System.out.println(\"******Trigger  end  *******\");\n");
        src.append("    return  trigger;\n");
        src.append("  }\n");
        src.append("}\n");
        return src.toString();
    }
    /**
     * V2 template, the default for every version except "O" and "1". The class extends CCService
     * and keeps the UserInfo, a DevLogger and a CCBotService from its constructor, and doTrigger
     * receives only the old and new record maps.
     */
    public static String getSourceV2() {
        StringBuffer src = new StringBuffer();

        src.append("package com.zentario.core.trigger;\n");
        src.append("import java.util.*;\n");
        src.append("import java.math.*;\n");
        src.append("import java.text.*;\n");
        src.append("import net.sourceforge.pinyin4j.PinyinHelper;\n");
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
        src.append("import com.g3cloud.platform.common.service.emailservice.SendEmail;\n");
        src.append("import com.g3cloud.platform.common.service.SendSMSService;\n");
        // The explicit import is needed because fillTemplate moves the class into a tenant
        // sub-package such as com.zentario.core.trigger.C3, where TriggerFunction2 is no longer
        // visible through its package.
        src.append("import com.zentario.core.trigger.TriggerFunction2;\n");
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
        // fillTemplate rewrites this to the tenant's fag package, such as
        // com.zentario.core.fag.C3.*, which is why newFunction compiles a placeholder class when
        // that package directory is missing.
        src.append("import com.zentario.core.fag.COLTP.*;\n");
        src.append("import com.g3cloud.util.TimeUtil;\n");
        src.append("import com.zentario.cclog.DevLogger;\n");
        src.append("import com.g3cloud.common.ccexecutor.bytecode.InjectionSystem;\n");
        // $TriggerFunctionImpl appears here and in the constructor, and both take the trigger
        // name, since a constructor must carry its class name.
        src.append("public class $TriggerFunctionImpl  extends CCService implements TriggerFunction2 {\n");
        src.append("  private UserInfo userInfo; \n");
        src.append("  private DevLogger cclogger; \n");
        src.append("  private CCBotService cbs; \n");
        // newFunction looks up exactly this one-argument UserInfo constructor by reflection;
        // super(userInfo) must stay first as Java requires.
        src.append("  public $TriggerFunctionImpl(UserInfo userInfo) { \n");
        src.append("    super(userInfo); \n");
        src.append("    this.userInfo = userInfo; \n");
        src.append("    this.cclogger = new DevLogger(userInfo); \n");
        src.append("    this.cbs = new CCBotService(userInfo); \n");
        src.append("  } \n");
        src.append("  \n");
        src.append("  public ServiceResult doTrigger(Map record_old,Map record_new) { \n");
        src.append("    ServiceResult trigger = new ServiceResult(); \n");
        src.append("    trigger.setSuccess(true); \n");
        src.append("    trigger.setRtnInfo(\"执行成功！\"); \n");
        // Wrapping the user code turns any Exception, including the BusiException made from
        // rewritten addErrorMessage calls, into an error message on the result plus a
        // developer-log entry, and returns early without record_new.
        src.append("    try{ \n");
        src.append("    $triggerSrc \n");
        src.append("    }catch(Exception e){ \n");
        // The fixed prefix is followed by e.toString(), which starts with the exception class
        // name, giving for example com.zentario.core.BusiException: Amount missing.
        src.append("     trigger.addErrorMessage(\"[触发器提示]：\"+e.toString().trim()); \n");
        src.append("     this.cclogger.devLogError(this.getClass().getName() + \"触发器执行提示：\", e); \n");
        src.append("     return  trigger; \n");
        src.append("    } \n");
        src.append("    trigger.put(\"record_new\",record_new); \n");
        src.append("    return  trigger;\n");
        src.append("  }\n");
        src.append("}\n");
        return src.toString();
    }
    /**
     * Op template, selected by version "O". It has the same class shape as V2 but a smaller import
     * set, including com.g3cloud.application.operation.open.* and all of com.g3cloud.util, has no
     * fag import, and prints begin and end lines to standard output.
     */
    public static String getSourceOp() {
        StringBuffer src = new StringBuffer();

        src.append("package com.zentario.core.trigger;\n");
        src.append("import java.util.*;\n");
        src.append("import java.math.*;\n");
        src.append("import com.g3cloud.dbu.oltp.*;\n");
        src.append("import com.zentario.core.BusiException;\n");
        src.append("import com.zentario.core.service.ServiceResult;\n");
        src.append("import com.g3cloud.common.UserInfo;\n");
        src.append("import com.g3cloud.application.operation.open.*;\n");
        src.append("import com.g3cloud.platform.object.service.CCService;\n");
        src.append("import com.g3cloud.platform.object.remote.CCRemoteClient;\n");
        src.append("import com.g3cloud.platform.object.remote.bean.CCRemoteResult;\n");
        src.append("import com.g3cloud.platform.object.service.CCBotService;\n");
        src.append("import com.g3cloud.platform.object.CCObject;\n");
        src.append("import com.zentario.core.trigger.TriggerFunction2;\n");
        src.append("import com.g3cloud.util.*;\n");
        src.append("import com.zentario.cclog.DevLogger;\n");
        src.append("import com.g3cloud.common.ccexecutor.bytecode.InjectionSystem;\n");
        src.append("public class $TriggerFunctionImpl  extends CCService implements TriggerFunction2 {\n");
        src.append("  private UserInfo userInfo; \n");
        src.append("  private DevLogger cclogger; \n");
        src.append("  private CCBotService cbs; \n");
        src.append("  public $TriggerFunctionImpl(UserInfo userInfo) { \n");
        src.append("    super(userInfo); \n");
        src.append("    this.userInfo = userInfo; \n");
        src.append("    this.cclogger = new DevLogger(userInfo); \n");
        src.append("    this.cbs = new CCBotService(userInfo); \n");
        src.append("  } \n");
        src.append("  \n");
        src.append("  public ServiceResult doTrigger(Map record_old,Map record_new) { \n");
        src.append("    System.out.println(\"******Trigger  begin*******\");\n");
        src.append("    ServiceResult trigger = new ServiceResult(); \n");
        src.append("    trigger.setSuccess(true); \n");
        src.append("    trigger.setRtnInfo(\"执行成功！\"); \n");
        src.append("    try{ \n");
        src.append("    $triggerSrc \n");
        src.append("    }catch(Exception e){ \n");
        // A different fixed prefix from V2 is placed before e.toString().
        src.append("     trigger.addErrorMessage(\"触发器执行提示提示：\"+e.toString().trim()); \n");
        src.append("     this.cclogger.devLogError(this.getClass().getName() + \"触发器执行提示：\", e); \n");
        src.append("     return  trigger; \n");
        src.append("    } \n");
        src.append("    trigger.put(\"record_new\",record_new); \n");
        src.append("    System.out.println(\"******Trigger  end  *******\");\n");
        src.append("    return  trigger;\n");
        src.append("  }\n");
        src.append("}\n");
        return src.toString();
    }

    /**
     * Standalone test skeleton in another package with a void, parameterless doTrigger.
     * fillTemplate never selects it, and its package line does not match the text that
     * fillTemplate rewrites.
     */
    public static String testSrc() {
        StringBuffer src = new StringBuffer();

        src.append("package com.g3cloud.syseg.trigger;\n");
        src.append("import java.util.List;\n");
        src.append("public class TriggerFunctionImpl  implements TriggerFunction {\n");
        src.append("  public void doTrigger() { \n");
        src.append("    System.out.println(\"******Trigger body begin*******\");\n");
        src.append("    $triggerSrc \n");
        src.append("    System.out.println(\"******Trigger body end  *******\");\n");
        src.append("  }\n");
        src.append("}\n");
        return src.toString();
    }
}
