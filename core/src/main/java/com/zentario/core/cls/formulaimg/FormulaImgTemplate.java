/*
 * Produces the source of ExpressionFunctionImpl, whose executeExpression stores the record map and
 * runs $expressionSrc inside a try block. That code is expected to assign result, which starts as
 * "". Any exception is turned into "2#=" followed by the exception text. The img helper joins its
 * arguments with semicolons, so img("d1", 100, null) returns "d1;100", and a null or empty docid
 * returns "#error".
 */
package com.zentario.core.cls.formulaimg;

public class FormulaImgTemplate {
    public static String getExpressionSource() {
        StringBuffer src = new StringBuffer();
        src.append("package com.zentario.core.cls.formulaimg;\n");
        src.append("import java.util.*;\n");
        src.append("import java.text.*;\n");
        src.append("import com.g3cloud.util.*;\n");
        src.append("public class ExpressionFunctionImpl implements FormulaImgFunction {\n");
        src.append("private Map record_new = new HashMap();\n");
        src.append("  public String executeExpression(Map record_new) { \n");
        src.append("    this.record_new = record_new;\n");
        src.append("    String result = \"\"; \n");
        src.append("    try{ \n");
        // No newline follows the placeholder, so an expression ending in a // comment would
        // comment out the closing brace of the try block.
        src.append("      $expressionSrc ");
        src.append("    }catch(Exception e){\n");
        src.append("      result = \"2#=\"+e;\n");
        src.append("    } \n");
        src.append("    return  result;\n");
        src.append("  }\n");
        src.append("  public String img(String docid,Integer width,Integer height) { \n");
        src.append("    if(docid==null||\"\".equals(docid)) return \"#error\" ;\n");
        src.append("    if(width!=null) docid=docid+\";\"+width; \n");
        src.append("    if(height!=null) docid=docid+\";\"+height; \n");
        src.append("    return docid;\n");
        src.append("  }\n");
        src.append("}\n");
        return src.toString();
    }
}
