/*
 * Labels Redis accesses as reads or writes across cached, compressed, persistence and auth
 * operations.
 */
package com.zentario.core.service;

public enum RedisOperatorTypeEnum {
    cached_read,
    cached_write,
    cached_compress_read,
    cached_compress_write,
    persistence_read,
    persistence_write,
    auth_read,
    auth_write,

}
