/*
 * Builds the Java source for a class ExpressionFunctionImpl that implements ExpressionFunction,
 * with a $expressionSrc placeholder standing for a boolean condition. The result is encoded as a
 * code, "#=", and a label: "0#=UNPASS" when the condition is true, "1#=PASS" when it is false, and
 * "2#=" plus the exception text when evaluation throws. Field-access helper methods from
 * JavaFunctions are appended inside the generated class body.
 */
package com.zentario.core.cls;

import com.zentario.core.cls.functions.JavaFunctions;

public class CodeTemplate {
	
	/**
	 * Returns the template with $expressionSrc left in place, so callers must substitute it before
	 * compiling.
	 */
	public static String  getExpressionSource(){
		StringBuffer src= new StringBuffer();
		  src.append("package com.zentario.core.cls;\n");
		  src.append("import java.util.*;\n");
		  src.append("import java.text.*;\n");
		  src.append("import java.math.*;\n");
		  src.append("import com.g3cloud.util.*;\n");
		  src.append("import com.g3cloud.common.UserInfo;\n");
		  src.append("public class ExpressionFunctionImpl implements ExpressionFunction {\n");	
		  src.append("private Map record_new = new HashMap();\n");		
		  src.append("private Map record_old = new HashMap();\n");		
		  src.append("private UserInfo userInfo = null;\n");	  	  
		  // The arguments are copied into fields first so that the appended helper methods, which
		  // read the fields, see the current records and user.
		  src.append("  public String executeExpression(Map record_new,Map record_old,UserInfo userInfo) { \n");
		  src.append("    this.record_new = record_new;\n");	
		  src.append("    this.record_old = record_old;\n");
		  src.append("    this.userInfo = userInfo;\n");	
		  src.append("    String result = \"\"; \n");
		  src.append("    try{ \n");
		  // A true condition means the record fails the check, not that it passes.
		  src.append("      if($expressionSrc){ \n");
		  src.append("        result=\"0#=UNPASS\"; \n");
		  src.append("      }else{ \n");
		  src.append("        result=\"1#=PASS\"; \n");
		  src.append("      } \n");
		  src.append("    }catch(Exception e){\n");
		  src.append("      result = \"2#=\"+e;\n"); //出现异常时返回异常提示
		  src.append("    } \n");
		  src.append("    return  result;\n");
		  src.append("  }\n");
		  
		  src.append(JavaFunctions.define_funcionValue());//定义从record_old和record_new中取出字段的方法
		  src.append("}\n");
		return src.toString();
	}


/**
 * Prints the unfilled template for inspection.
 */
public static void main(String[] args) {
	CodeTemplate ct=new CodeTemplate();
	System.out.println(ct.getExpressionSource());
}

/**
 * Mirrors the generated method body with the literal 1/0 in place of the expression; the division
 * always throws ArithmeticException, so this always returns "2#=java.lang.ArithmeticException: /
 * by zero".
 */
public String compileResult(){
	String result = "";
	try{
		int i = 1/0;
		if(i>=1){
			result="0#=UNPASS";
		}else{
			result="1#=PASS";
		}
	}catch(Exception e){
		result = "2#="+e;
	}
	return result;
}
}
