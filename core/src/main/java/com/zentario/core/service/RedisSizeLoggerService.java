package com.zentario.core.service;

import com.zentario.core.utils.ConfUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * description : Separate Redis log saving logic
 */
public final class RedisSizeLoggerService {
    private static final Logger logger = LoggerFactory.getLogger(RedisSizeLoggerService.class);
    private static final Gson gson = new GsonBuilder().serializeNulls().create();

    /**
     * Calculate the size of the Redis value and save the log
     *
     * @param operation Operation type such as write, read, etc.
     * @param key       Redis key
     * @param value     Redis value
     */
    public static void logRedisOperation(RedisOperatorTypeEnum operation, String key, Object value) {

        // Read on each call. Only "true" in any case enables logging; anything else returns
        // without queuing work.
        String logOpen = ConfUtil.getCCPropertie("com.zentario.redis.log.open");
        if ("true".equalsIgnoreCase(logOpen)) {
            logAsync(operation.toString(), key, value);
        }
    }


    // Internal static class to hold the thread pool instance, ensuring it doesn't re-instantiate even in the context of multiple threads
    private static class ExecutorHolder {
        /**
         * Created on first use of getExecutor, with the thread count read once at that time.
         */
        static final Executor executor;

        static {
            // Get the number of threads from the configuration file, with a default value of 4
            int threadCount = NumberUtils.toInt(ConfUtil.getCCPropertie("com.zentario.redis.log.thread.count"), 4);
            // The count must be positive. Zero or a negative value makes newFixedThreadPool throw
            // while this class initializes.
            executor = Executors.newFixedThreadPool(threadCount);
        }
    }

    private static Executor getExecutor() {
        return ExecutorHolder.executor;
    }

    /**
     * Asynchronously calculate value length and log
     *
     * @param operation Operation type
     * @param key       Redis key
     * @param value     Redis value
     */
    private static void logAsync(String operation, String key, Object value) {
        CompletableFuture.runAsync(() -> {
            // Failures are logged here because nothing observes the returned future.
            try {
                // A null value is logged with size 0.
                long size=0;
                // Strings and byte arrays are measured directly; other types are measured by their JSON form
                try {
                    if (value != null) {
                        if (value instanceof String) {
                            // Counts UTF-8 bytes, not characters: "héllo" is 6 bytes.
                            size = ((String) value).getBytes(StandardCharsets.UTF_8).length;
                        } else if (value instanceof byte[]) {
                            size = ((byte[]) value).length;
                        } else {
                            // The Gson instance is built with serializeNulls, so null fields add
                            // to the measured size.
                            size = toJson(value).getBytes(StandardCharsets.UTF_8).length;
                        }
                    }
                } catch (Exception e) {
                    logger.error("Failed to calculate value size for key={}", key, e);
                    // Falls back to the toString form when JSON conversion fails.
                    size = value.toString().getBytes(StandardCharsets.UTF_8).length;
                }
                saveLog(operation, key, size);
            } catch (Exception e) {
                logger.error("Error logging Redis operation for key={}", key, e);
            }
        }, getExecutor());
    }

    /**
     * Implementing log saving logic
     *
     * @param operation Operation type
     * @param key       Redis key
     * @param size      Data size
     */
    private static void saveLog(String operation, String key, long size) {
        String logUrl = ConfUtil.getCCPropertie("com.zentario.log.address");
        if (StringUtils.isBlank(logUrl)) {
            return;
        }
        // Handling slashes in URL spelling
        String apiUrl = logUrl.endsWith("/") ? logUrl + "ccredislog" : logUrl + "/ccredislog";

        // Prepare the collection of request parameters (convert to JSON here)
        Map<String, Object> payload = new HashMap<>();
        String cccode = ConfUtil.getCCPropertie("com.zentario.log.cccode");
        payload.put("operation", operation);
        payload.put("key", key);
        payload.put("size", size);
        payload.put("cccode", cccode);
        String paramsJson = gson.toJson(payload);


        HttpURLConnection connection = null;
        try {
            URL url = new URL(apiUrl);
            connection = (HttpURLConnection) url.openConnection();

            // a. Set request methods and headers
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // b. Set the timeout
            connection.setConnectTimeout(3000); // 3 seconds connection timeout
            connection.setReadTimeout(5000);    // 5 seconds read timeout
            // c. Enable output and send body
            connection.setDoOutput(true); // Turn on the output stream for sending data

            try (OutputStream os = connection.getOutputStream()) {
                byte[] input = paramsJson.getBytes(StandardCharsets.UTF_8);
                os.write(input, 0, input.length); // Send the body data
            }

            // Get the response status code to confirm that the request was successful
            int status = connection.getResponseCode();

            // Only 200 counts as success; other 2xx codes such as 204 are logged as failures too.
            if (status != 200) {
                // If not successful, print logs (you can further read `connection.getErrorStream()` to get the content of the error)
                logger.error("saveLog request failed with HTTP status: {}", status);
            }
        } catch (IOException e) {
            // Exception handling
            logger.error("saveLog request failed: {}", e.getMessage(), e);
        } finally {
            // Release connection resources
            if (connection != null) {
                // Runs on every path, including after an IOException.
                connection.disconnect();
            }
        }
    }

    private static String toJson(Object obj) {
        return gson.toJson(obj);
    }


}
