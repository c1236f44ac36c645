package com.g3cloud.platform.object.remote.bean;

/**
 * Stand-in for the host platform's CCRemoteResult, which tenant templates import; they call none of its
 * members.
 */
public class CCRemoteResult {
}
