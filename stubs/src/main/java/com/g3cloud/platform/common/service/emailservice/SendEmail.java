package com.g3cloud.platform.common.service.emailservice;

/**
 * Stand-in for the host platform's SendEmail, which tenant templates import; they call none of its
 * members.
 */
public class SendEmail {
}
