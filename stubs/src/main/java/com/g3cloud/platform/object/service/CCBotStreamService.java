package com.g3cloud.platform.object.service;

/**
 * Stand-in for the host platform's CCBotStreamService, which tenant templates import; they call none of its
 * members.
 */
public class CCBotStreamService {
}
