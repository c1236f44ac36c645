/*
 * Converts a RedisCacheConnectionConfig into a Jedis JedisClientConfig, either with the node
 * credentials and node TLS block or with the sentinel credentials and sentinel TLS block; both
 * variants share the same timeouts. Each optional setting is applied only when present, so blank
 * credentials and disabled TLS leave the Jedis builder's own defaults in place.
 */
package com.zentario.core.service;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

import redis.clients.jedis.DefaultJedisClientConfig;
import redis.clients.jedis.JedisClientConfig;
import redis.clients.jedis.SslOptions;
import redis.clients.jedis.SslVerifyMode;

public final class RedisJedisClientConfigFactory {

    private RedisJedisClientConfigFactory() {
    }

    public static JedisClientConfig redisConfig(RedisCacheConnectionConfig config) {
        return build(config, config.getUsername(), config.getPassword(), config.getTlsConfig());
    }

    public static JedisClientConfig sentinelConfig(RedisCacheConnectionConfig config) {
        return build(config, config.getSentinelUsername(), config.getSentinelPassword(), config.getSentinelTlsConfig());
    }

    /**
     * Timeouts are always copied; user and password are copied only when non-blank, so a password
     * with no username sets only the password.
     */
    private static JedisClientConfig build(RedisCacheConnectionConfig config, String username, String password,
            RedisCacheConnectionConfig.TlsConfig tlsConfig) {
        DefaultJedisClientConfig.Builder builder = DefaultJedisClientConfig.builder()
                .connectionTimeoutMillis(config.getConnectionTimeoutMillis())
                .socketTimeoutMillis(config.getSocketTimeoutMillis());

        if (StringUtils.isNotBlank(username)) {
            builder.user(username);
        }
        if (StringUtils.isNotBlank(password)) {
            builder.password(password);
        }

        if (tlsConfig != null && tlsConfig.isEnabled()) {
            builder.ssl(true);
            // SSL is switched on even without custom material; SslOptions are built only when a
            // path, store type, protocol or verify mode is set, and a store password on its own
            // does not trigger them.
            if (hasCustomTlsMaterial(tlsConfig)) {
                builder.sslOptions(createSslOptions(tlsConfig));
            }
        }

        return builder.build();
    }

    private static boolean hasCustomTlsMaterial(RedisCacheConnectionConfig.TlsConfig tlsConfig) {
        return StringUtils.isNotBlank(tlsConfig.getTrustStorePath())
                || StringUtils.isNotBlank(tlsConfig.getKeyStorePath())
                || StringUtils.isNotBlank(tlsConfig.getTrustStoreType())
                || StringUtils.isNotBlank(tlsConfig.getKeyStoreType())
                || StringUtils.isNotBlank(tlsConfig.getSslProtocol())
                || StringUtils.isNotBlank(tlsConfig.getVerifyMode());
    }

    private static SslOptions createSslOptions(RedisCacheConnectionConfig.TlsConfig tlsConfig) {
        SslOptions.Builder builder = SslOptions.builder();

        if (StringUtils.isNotBlank(tlsConfig.getTrustStoreType())) {
            builder.trustStoreType(tlsConfig.getTrustStoreType());
        }
        if (StringUtils.isNotBlank(tlsConfig.getKeyStoreType())) {
            builder.keyStoreType(tlsConfig.getKeyStoreType());
        }
        if (StringUtils.isNotBlank(tlsConfig.getTrustStorePath())) {
            // A path with no password passes null characters to the builder.
            builder.truststore(new File(tlsConfig.getTrustStorePath()), passwordChars(tlsConfig.getTrustStorePassword()));
        }
        if (StringUtils.isNotBlank(tlsConfig.getKeyStorePath())) {
            builder.keystore(new File(tlsConfig.getKeyStorePath()), passwordChars(tlsConfig.getKeyStorePassword()));
        }
        if (StringUtils.isNotBlank(tlsConfig.getSslProtocol())) {
            builder.sslProtocol(tlsConfig.getSslProtocol());
        }
        if (StringUtils.isNotBlank(tlsConfig.getVerifyMode())) {
            // The value is trimmed and upper-cased before Enum.valueOf, so " full " becomes
            // "FULL"; a name matching no SslVerifyMode constant throws IllegalArgumentException
            // while the config is being built.
            builder.sslVerifyMode(SslVerifyMode.valueOf(tlsConfig.getVerifyMode().trim().toUpperCase()));
        }

        return builder.build();
    }

    private static char[] passwordChars(String password) {
        return password == null ? null : password.toCharArray();
    }
}
