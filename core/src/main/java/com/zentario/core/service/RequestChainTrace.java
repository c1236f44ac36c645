package com.zentario.core.service;

import org.apache.log4j.Logger;

/**
 * One log line per cache call, with its elapsed time and status.
 */
public final class RequestChainTrace {
    private static final Logger logger = Logger.getLogger(RequestChainTrace.class);

    private RequestChainTrace() {
    }

    public static long start() {
        return System.currentTimeMillis();
    }

    /**
     * parent is taken for callers that belong to a larger request; the caches pass null.
     */
    public static void logRedis(String operation, String key, long start, String status, Object parent, String remark) {
        if (logger.isDebugEnabled()) {
            logger.debug(operation + " key=" + key + " status=" + status + " elapsed=" + (System.currentTimeMillis() - start)
                    + "ms " + remark);
        }
    }

    /**
     * Names and values in pairs. Numbers and booleans are written as they are, any other value only
     * by its type, so cached data and sign-in sessions stay out of the log.
     */
    public static String redisRemark(String key, Object... namesAndValues) {
        StringBuilder remark = new StringBuilder();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            Object value = namesAndValues[i + 1];
            remark.append(namesAndValues[i]).append('=');
            remark.append(value == null || value instanceof Number || value instanceof Boolean ? value : value.getClass().getSimpleName());
            remark.append(' ');
        }
        return remark.toString().trim();
    }
}
