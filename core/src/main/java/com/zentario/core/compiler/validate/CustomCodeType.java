/*
 * Kinds of user code the validator compiles, recorded on each result.
 */
package com.zentario.core.compiler.validate;

public enum CustomCodeType {
    TRIGGER,
    BATCH_TRIGGER,
    FAG,
    CCPEAK
}
