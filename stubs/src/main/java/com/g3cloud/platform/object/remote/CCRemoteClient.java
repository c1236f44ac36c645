package com.g3cloud.platform.object.remote;

/**
 * Stand-in for the host platform's CCRemoteClient, which tenant templates import; they call none of its
 * members.
 */
public class CCRemoteClient {
}
