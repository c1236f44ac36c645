/*
 * Supplies the fixed header that submitted fag source is compiled under: a package line, a list of
 * imports, then the $triggerSrc placeholder. No class is declared, so the inserted text must
 * provide its own type declarations. The imports decide which simple names that code can use
 * unqualified, among them java.util, math, text, platform services, Thrift, slf4j and POI.
 * Removing one can break sources that compiled before.
 */
package com.zentario.core.cls.fag;

import org.apache.log4j.Logger;

public class FagTemplate {
    private Logger logger = Logger.getLogger(FagTemplate.class);
    /**
     * A new string is built on every call, so callers can replace its placeholders without
     * affecting other callers.
     */
    public static String getSource() {
        StringBuffer src = new StringBuffer();
        // FagInvoker.fillTemplate looks for this exact text to put in the per-database package.
        // Changing it here silently stops that rewrite.
        src.append("package com.zentario.core.fag;\n");
        src.append("import java.util.*;\n");
        src.append("import java.math.*;\n");
        src.append("import java.text.*;\n");
        src.append("import com.g3cloud.util.*;\n");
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
        src.append("import com.g3cloud.platform.object.service.CCBotStreamService;\n");
        src.append("import com.g3cloud.platform.object.service.CcSseEmitter;\n");
        // The single-type import takes precedence over java.util.* and com.g3cloud.util.*, so the
        // simple name Currency means this class and is not an ambiguous reference.
        src.append("import com.g3cloud.util.Currency;\n");
        src.append("import com.g3cloud.platform.object.CCObject;\n");
        src.append("import com.g3cloud.platform.object.service.SummaryCalculation;\n");
        src.append("import com.g3cloud.platform.common.service.emailservice.SendEmail;\n");
        src.append("import com.g3cloud.platform.common.service.SendSMSService;\n");
        src.append("import org.apache.thrift.*;\n");
        src.append("import org.apache.thrift.protocol.*;\n");
        src.append("import org.apache.thrift.transport.*;\n");
        src.append("import org.apache.thrift.server.*;\n");
        src.append("import org.apache.thrift.scheme.*;\n");
        src.append("import org.apache.thrift.async.*;\n");
        // This imports the nested types of that server class by simple name.
        src.append("import org.apache.thrift.server.AbstractNonblockingServer.*;\n");
        src.append("import jakarta.annotation.Generated;\n");
        // Since this is the slf4j Logger, the simple name Logger in submitted code refers to slf4j
        // and not to log4j.
        src.append("import org.slf4j.Logger;\n");
        src.append("import org.slf4j.LoggerFactory;\n");
        src.append("import java.nio.ByteBuffer;\n");
        src.append("import com.zentario.cclog.DevLogger;\n");
        //poi
        src.append("import org.apache.poi.hssf.usermodel.HSSFCell;\n");
        src.append("import org.apache.poi.hssf.usermodel.HSSFRow;\n");
        src.append("import org.apache.poi.hssf.usermodel.HSSFSheet;\n");
        src.append("import org.apache.poi.hssf.usermodel.HSSFWorkbook;\n");
        src.append("import org.apache.poi.poifs.filesystem.POIFSFileSystem;\n");
        src.append("import org.apache.poi.ss.usermodel.BorderStyle;\n");
        src.append("import org.apache.poi.ss.usermodel.FillPatternType;\n");
        src.append("import org.apache.poi.ss.usermodel.HorizontalAlignment;\n");
        src.append("import org.apache.poi.ss.usermodel.IndexedColors;\n");
        src.append("import org.apache.poi.ss.util.CellRangeAddress;\n");
        src.append("import org.apache.poi.ss.util.RegionUtil;\n");
        src.append("import org.apache.poi.xssf.usermodel.*;\n");
        // Everything submitted follows the imports directly, so it may contain only declarations
        // that can legally appear after them.
        src.append("$triggerSrc \n");
        return src.toString();
    }


}
