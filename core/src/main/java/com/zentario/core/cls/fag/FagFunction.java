/*
 * Empty marker interface; the shown code declares no methods on it.
 */
package com.zentario.core.cls.fag;

public interface FagFunction {}
