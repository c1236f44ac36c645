package com.g3cloud.platform.query.service;

/**
 * Stand-in for the host platform's QueryUtils, which tenant templates import; they call none of its
 * members.
 */
public class QueryUtils {
}
