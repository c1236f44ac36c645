package com.g3cloud.platform.common.service;

/**
 * Stand-in for the host platform's SendSMSService, which tenant templates import; they call none of its
 * members.
 */
public class SendSMSService {
}
