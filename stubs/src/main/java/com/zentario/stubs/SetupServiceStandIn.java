package com.zentario.stubs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;
import com.zentario.database.redis.RedisDB;

/**
 * Stand-in for the platform's setup service, of which the class loaders ask a class that no class
 * file or store holds. POST /api/class/load with a class name as the body: the class file is read
 * from the classes folder this was started with and stored in RedisDB under that name; the answer
 * is {"result":"true"}, or {"result":"false"} when there is no such class.
 * Run: java ... com.zentario.stubs.SetupServiceStandIn PORT CLASSES_FOLDER
 */
public class SetupServiceStandIn {

	public static HttpServer start(int port, File classes) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/class/load", exchange -> {
			String className = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
			File file = new File(classes, className.replace('.', '/') + ".class");
			boolean found = "POST".equals(exchange.getRequestMethod()) && file.isFile();
			if (found) {
				RedisDB.getInstance().add(className, Files.readAllBytes(file.toPath()));
			}
			byte[] answer = ("{\"result\":\"" + found + "\"}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Setup service stand-in on port " + args[0] + ", classes from " + args[1]);
	}
}
