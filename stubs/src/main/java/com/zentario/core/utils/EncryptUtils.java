package com.zentario.core.utils;

/**
 * Stand-in for the product's EncryptUtils, which is not part of this source: tenant templates
 * import it, and nothing here calls a member of it.
 */
public class EncryptUtils {
}
