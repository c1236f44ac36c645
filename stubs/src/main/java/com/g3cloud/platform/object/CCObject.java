package com.g3cloud.platform.object;

/**
 * Stand-in for the host platform's CCObject, which tenant templates import; they call none of its
 * members.
 */
public class CCObject {
}
