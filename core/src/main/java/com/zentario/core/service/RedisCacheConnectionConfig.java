/*
 * Builds immutable Redis connection settings, either from configuration properties read through
 * ConfUtil under a per-store prefix or from explicit arguments, and turns the stored address or
 * sentinel list into Jedis HostAndPort sets. The three named stores share one reader, fromPrefix,
 * which fills host, port, mode, credentials, timeouts, retry count and two TLS blocks: one for the
 * data nodes and one for sentinels. Blank values and a literal "null" pass through normalize and
 * are stored as null, so an absent credential reads as null rather than as an empty string.
 * Instances have no setters, and RedisJedisClientConfigFactory reads them through the getters to
 * build Jedis client configs.
 */
package com.zentario.core.service;

import com.zentario.core.utils.ConfUtil;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import redis.clients.jedis.HostAndPort;

public class RedisCacheConnectionConfig {

    public static final String SERVERMODE_CLUSTER = "cluster";
    public static final String SERVERMODE_STANDALONE = "standalone";
    public static final String SERVERMODE_SENTINEL = "sentinel";

    /**
     * Used for both connection and socket timeouts when the property is missing or not a number;
     * for example, "abc" yields 6000 ms.
     */
    private static final int DEFAULT_TIMEOUT_MILLIS = 6_000;
    private static final int DEFAULT_MAX_ATTEMPTS = 6;

    private final String host;
    private final int port;
    /**
     * Full comma-separated node list, either as configured or built from host and port; host and
     * port hold only its first entry.
     */
    private final String address;
    private final String mode;
    private final String username;
    private final String password;
    private final String sentinelUsername;
    private final String sentinelPassword;
    private final String sentinels;
    private final String masterName;
    private final int connectionTimeoutMillis;
    private final int socketTimeoutMillis;
    private final int maxAttempts;
    /**
     * TLS for the Redis nodes themselves; sentinelTlsConfig is read from the separate
     * .sentinel.ssl properties and used for sentinel connections.
     */
    private final TlsConfig tlsConfig;
    private final TlsConfig sentinelTlsConfig;

    private RedisCacheConnectionConfig(String host, int port, String address, String mode, String username,
            String password, String sentinelUsername, String sentinelPassword, String sentinels, String masterName,
            int connectionTimeoutMillis, int socketTimeoutMillis, int maxAttempts, TlsConfig tlsConfig,
            TlsConfig sentinelTlsConfig) {
        this.host = host;
        this.port = port;
        this.address = address;
        this.mode = mode;
        this.username = username;
        this.password = password;
        this.sentinelUsername = sentinelUsername;
        this.sentinelPassword = sentinelPassword;
        this.sentinels = sentinels;
        this.masterName = masterName;
        this.connectionTimeoutMillis = connectionTimeoutMillis;
        this.socketTimeoutMillis = socketTimeoutMillis;
        this.maxAttempts = maxAttempts;
        this.tlsConfig = tlsConfig;
        this.sentinelTlsConfig = sentinelTlsConfig;
    }

    public static RedisCacheConnectionConfig ccache() {
        return fromPrefix("com.zentario.cccache.server", "127.0.0.1", SERVERMODE_CLUSTER);
    }

    public static RedisCacheConnectionConfig authCache() {
        return fromPrefix("com.zentario.cauth.cache", "127.0.0.1", SERVERMODE_STANDALONE);
    }

    /**
     * The class-bytes store; standalone mode unless the .mode property says otherwise.
     */
    public static RedisCacheConnectionConfig redisDB() {
        return fromPrefix("com.zentario.redisdb.server", "127.0.0.1", SERVERMODE_STANDALONE);
    }

    /**
     * Standalone settings from explicit values, with the default timeouts, attempt count and
     * master name, no username, and TLS disabled for both nodes and sentinels.
     */
    public static RedisCacheConnectionConfig basic(String host, int port, String password) {
        return new RedisCacheConnectionConfig(host, port, host + ":" + port,
                SERVERMODE_STANDALONE, null, normalize(password), null, null, null,
                "mymaster", DEFAULT_TIMEOUT_MILLIS, DEFAULT_TIMEOUT_MILLIS,
                DEFAULT_MAX_ATTEMPTS, TlsConfig.disabled(), TlsConfig.disabled());
    }

    /**
     * Same as basic but in cluster mode; clusterNodes then returns the one given node.
     */
    public static RedisCacheConnectionConfig cluster(String host, int port, String password) {
        return new RedisCacheConnectionConfig(host, port, host + ":" + port,
                SERVERMODE_CLUSTER, null, normalize(password), null, null, null,
                "mymaster", DEFAULT_TIMEOUT_MILLIS, DEFAULT_TIMEOUT_MILLIS,
                DEFAULT_MAX_ATTEMPTS, TlsConfig.disabled(), TlsConfig.disabled());
    }

    public static RedisCacheConnectionConfig sentinel(String masterName, String sentinels, String password) {
        return new RedisCacheConnectionConfig("127.0.0.1", 6_379, "127.0.0.1:6379",
                SERVERMODE_SENTINEL, null, normalize(password), null, null, sentinels,
                StringUtils.defaultIfBlank(masterName, "mymaster"),
                DEFAULT_TIMEOUT_MILLIS, DEFAULT_TIMEOUT_MILLIS,
                DEFAULT_MAX_ATTEMPTS, TlsConfig.disabled(), TlsConfig.disabled());
    }

    /**
     * Each setting comes from a property named prefix plus a suffix; a missing or unparsable
     * number falls back to its default, and a missing mode or master name falls back to
     * defaultMode or mymaster.
     */
    private static RedisCacheConnectionConfig fromPrefix(String prefix, String defaultHost, String defaultMode) {
        String host = defaultHost;
        int port = 6_379;

        String address = ConfUtil.getCCPropertie(prefix + ".address");
        if (StringUtils.isNotBlank(address)) {
            // Only the first entry sets host and port; for example, "nodeA:7000,nodeB:7001" gives
            // host nodeA and port 7000, while an entry without exactly one colon keeps the default
            // host and 6379.
            String firstAddress = address.split(",")[0].trim();
            String[] hostAndPort = firstAddress.split(":");
            if (hostAndPort.length == 2) {
                host = hostAndPort[0].trim();
                // A non-numeric port such as "nodeA:x" keeps the host but falls back to 6379.
                port = NumberUtils.toInt(hostAndPort[1].trim(), 6_379);
            }
        }

        String mode = normalize(ConfUtil.getCCPropertie(prefix + ".mode"));
        if (mode == null) {
            // mode is never null past this point, which the toLowerCase call below relies on; for
            // example, "Cluster" is stored as "cluster".
            mode = defaultMode;
        }

        String masterName = normalize(ConfUtil.getCCPropertie(prefix + ".mastername"));
        if (masterName == null) {
            masterName = "mymaster";
        }

        int connectionTimeoutMillis = NumberUtils.toInt(ConfUtil.getCCPropertie(prefix + ".connectionTimeoutMillis"),
                DEFAULT_TIMEOUT_MILLIS);
        int socketTimeoutMillis = NumberUtils.toInt(ConfUtil.getCCPropertie(prefix + ".socketTimeoutMillis"), DEFAULT_TIMEOUT_MILLIS);
        int maxAttempts = NumberUtils.toInt(ConfUtil.getCCPropertie(prefix + ".maxAttempts"), DEFAULT_MAX_ATTEMPTS);

        // The raw address is kept, not just its first entry, so clusterNodes can return every
        // configured node.
        return new RedisCacheConnectionConfig(host, port, address, mode.toLowerCase(),
                normalize(ConfUtil.getCCPropertie(prefix + ".username")),
                normalize(ConfUtil.getCCPropertie(prefix + ".password")),
                normalize(ConfUtil.getCCPropertie(prefix + ".sentinel.username")),
                normalize(ConfUtil.getCCPropertie(prefix + ".sentinel.password")),
                ConfUtil.getCCPropertie(prefix + ".sentinels"),
                masterName,
                connectionTimeoutMillis,
                socketTimeoutMillis,
                maxAttempts,
                TlsConfig.fromPrefix(prefix + ".ssl"),
                TlsConfig.fromPrefix(prefix + ".sentinel.ssl"));
    }

    /**
     * Turns blank input and "null" in any case into null, e.g. "  " or "NULL"; any other value is
     * returned untrimmed.
     */
    private static String normalize(String value) {
        if (StringUtils.isBlank(value) || "null".equalsIgnoreCase(value)) {
            return null;
        }
        return value;
    }

    /**
     * Parses every non-blank comma-separated entry as host:port; for example, "nodeA:7000,
     * nodeB:7001" gives two nodes, and a repeated entry appears once because the result is a set.
     */
    public Set<HostAndPort> clusterNodes() {
        Set<HostAndPort> nodes = new HashSet<>();
        if (StringUtils.isBlank(address)) {
            nodes.add(new HostAndPort(host, port));
            return nodes;
        }
        String[] entries = address.split(",");
        for (String entry : entries) {
            if (StringUtils.isNotBlank(entry)) {
                nodes.add(HostAndPort.from(entry.trim()));
            }
        }
        // Reached when the address holds only commas or blanks, such as " , "; the set then falls
        // back to the single host and port.
        if (nodes.isEmpty()) {
            nodes.add(new HostAndPort(host, port));
        }
        return nodes;
    }

    /**
     * Unlike clusterNodes, there is no host fallback: an unset list gives an empty set, while a
     * non-blank list with no usable entry, such as ",,", throws.
     */
    public Set<HostAndPort> sentinelNodes() {
        Set<HostAndPort> nodes = new HashSet<>();
        if (StringUtils.isBlank(sentinels)) {
            return nodes;
        }
        String[] entries = sentinels.split(",");
        for (String entry : entries) {
            if (StringUtils.isNotBlank(entry)) {
                nodes.add(HostAndPort.from(entry.trim()));
            }
        }
        if (nodes.isEmpty()) {
            throw new IllegalArgumentException("Redis sentinel mode requires at least one sentinel address.");
        }
        return nodes;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getMode() {
        return mode;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getSentinelUsername() {
        return sentinelUsername;
    }

    public String getSentinelPassword() {
        return sentinelPassword;
    }

    public String getSentinels() {
        return sentinels;
    }

    public String getMasterName() {
        return masterName;
    }

    public int getConnectionTimeoutMillis() {
        return connectionTimeoutMillis;
    }

    public int getSocketTimeoutMillis() {
        return socketTimeoutMillis;
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    public TlsConfig getTlsConfig() {
        return tlsConfig;
    }

    public TlsConfig getSentinelTlsConfig() {
        return sentinelTlsConfig;
    }

    /**
     * One TLS block read from prefix.enabled and the truststore, keystore, protocol and verifyMode
     * properties beneath it; each string goes through normalize, so unset values are null.
     */
    public static class TlsConfig {
        private final boolean enabled;
        private final String trustStorePath;
        private final String trustStorePassword;
        private final String trustStoreType;
        private final String keyStorePath;
        private final String keyStorePassword;
        private final String keyStoreType;
        private final String sslProtocol;
        private final String verifyMode;

        private TlsConfig(boolean enabled, String trustStorePath, String trustStorePassword, String trustStoreType,
                String keyStorePath, String keyStorePassword, String keyStoreType, String sslProtocol, String verifyMode) {
            this.enabled = enabled;
            this.trustStorePath = trustStorePath;
            this.trustStorePassword = trustStorePassword;
            this.trustStoreType = trustStoreType;
            this.keyStorePath = keyStorePath;
            this.keyStorePassword = keyStorePassword;
            this.keyStoreType = keyStoreType;
            this.sslProtocol = sslProtocol;
            this.verifyMode = verifyMode;
        }

        /**
         * Used by the explicit factory methods, which never read TLS properties.
         */
        static TlsConfig disabled() {
            return new TlsConfig(false, null, null, null, null, null, null, null, null);
        }

        static TlsConfig fromPrefix(String prefix) {
            // Only "true", ignoring case, enables TLS; a missing property becomes "false", and any
            // other value, such as "yes", also reads as false.
            boolean enabled = Boolean.parseBoolean(StringUtils.defaultString(ConfUtil.getCCPropertie(prefix + ".enabled"), "false"));
            return new TlsConfig(
                    enabled,
                    normalize(ConfUtil.getCCPropertie(prefix + ".truststore.path")),
                    normalize(ConfUtil.getCCPropertie(prefix + ".truststore.password")),
                    normalize(ConfUtil.getCCPropertie(prefix + ".truststore.type")),
                    normalize(ConfUtil.getCCPropertie(prefix + ".keystore.path")),
                    normalize(ConfUtil.getCCPropertie(prefix + ".keystore.password")),
                    normalize(ConfUtil.getCCPropertie(prefix + ".keystore.type")),
                    normalize(ConfUtil.getCCPropertie(prefix + ".protocol")),
                    normalize(ConfUtil.getCCPropertie(prefix + ".verifyMode")));
        }

        public boolean isEnabled() {
            return enabled;
        }

        public String getTrustStorePath() {
            return trustStorePath;
        }

        public String getTrustStorePassword() {
            return trustStorePassword;
        }

        public String getTrustStoreType() {
            return trustStoreType;
        }

        public String getKeyStorePath() {
            return keyStorePath;
        }

        public String getKeyStorePassword() {
            return keyStorePassword;
        }

        public String getKeyStoreType() {
            return keyStoreType;
        }

        public String getSslProtocol() {
            return sslProtocol;
        }

        public String getVerifyMode() {
            return verifyMode;
        }
    }
}
