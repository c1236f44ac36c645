/*
 * Contract for compiled formula expressions: record values in, string result out.
 */
package com.zentario.core.cls.formulaimg;

import java.util.Map;

public interface FormulaImgFunction {
    String executeExpression(Map record_new);
}
