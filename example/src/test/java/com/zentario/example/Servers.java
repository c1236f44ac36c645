/*
 * Starts Redis (standalone, cluster or sentinel) and memcached as child processes on loopback
 * ports taken from settings. It skips any port that already accepts a connection. Each process it
 * starts is kept and destroyed by a shutdown hook at JVM exit, while servers found running are
 * left alone. The public methods are synchronized, so concurrent callers cannot start the same
 * server twice. start waits up to about 5 seconds (100 × 50 ms) for a port to open.
 */
package com.zentario.example;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.zentario.core.utils.ConfUtil;

/**
 * Starts the servers that the tests need, from Debian's redis-server and memcached, on the loopback
 * ports that zentario.properties names. A server already listening there is used as it is.
 */
public final class Servers {

	/**
	 * This holds only the processes started here, and the shutdown hook destroys them all.
	 */
	private static final List<Process> started = new ArrayList<>();

	static {
		Runtime.getRuntime().addShutdownHook(new Thread(() -> started.forEach(Process::destroy)));
	}

	private Servers() {
	}

	/** The cache's Redis and the class-bytes store's Redis. */
	public static synchronized void standalone() throws Exception {
		redis(port("com.zentario.cccache.server.address"));
		redis(port("com.zentario.redisdb.server.address"));
	}

	public static synchronized void cluster() throws Exception {
		// Nodes are a comma-separated list of host:port. If the first one listens, the whole
		// cluster is taken as running and the others are not checked.
		String[] nodes = ConfUtil.getCCPropertie("test.redis.cluster.address").split(",");
		if (listening(port(nodes[0]))) {
			return;
		}
		File dir = Files.createTempDirectory("zentario-cluster").toFile();
		for (String node : nodes) {
			// Each node has its own nodes-<port>.conf in one shared temp folder.
			redis(port(node), "--cluster-enabled", "yes", "--cluster-config-file", dir + "/nodes-" + port(node) + ".conf", "--dir", dir.getPath());
		}
		List<String> create = new ArrayList<>(Arrays.asList("redis-cli", "--cluster", "create"));
		create.addAll(Arrays.asList(nodes));
		// With zero replicas every node is a master, and --cluster-yes answers redis-cli's
		// confirmation prompt.
		create.addAll(Arrays.asList("--cluster-replicas", "0", "--cluster-yes"));
		run(create.toArray(new String[0]));
		for (String node : nodes) {
			// Each node is polled up to 100 × 100 ms for cluster_state:ok. If the state never
			// arrives, the loop ends without an error.
			for (int i = 0; i < 100 && !run("redis-cli", "-p", "" + port(node), "cluster", "info").contains("cluster_state:ok"); i++) {
				Thread.sleep(100);
			}
		}
	}

	/** A master and one sentinel watching it as "mymaster". */
	public static synchronized void sentinel() throws Exception {
		int master = port("test.redis.sentinel.master");
		int sentinel = port("test.redis.sentinels");
		// The master is started or reused before the sentinel check, so a running sentinel still
		// gets its master.
		redis(master);
		if (listening(sentinel)) {
			return;
		}
		File conf = File.createTempFile("zentario-sentinel", ".conf");
		// The final 1 is the sentinel quorum, so this single sentinel can decide on its own.
		Files.write(conf.toPath(), Arrays.asList("port " + sentinel, "bind 127.0.0.1",
				"sentinel monitor mymaster 127.0.0.1 " + master + " 1"));
		start(sentinel, "redis-server", conf.getPath(), "--sentinel");
	}

	public static synchronized void memcached() throws Exception {
		int port = port("test.memcached.address");
		if (!listening(port)) {
			// -U 0 turns off UDP, and -u root lets memcached start when the process runs as root.
			start(port, "memcached", "-l", "127.0.0.1", "-p", "" + port, "-U", "0", "-u", "root");
		}
	}

	private static void redis(int port, String... options) throws Exception {
		if (listening(port)) {
			return;
		}
		// --save "" and --appendonly no turn off persistence, so the server writes no data files.
		List<String> command = new ArrayList<>(Arrays.asList("redis-server", "--port", "" + port, "--bind", "127.0.0.1",
				"--save", "", "--appendonly", "no"));
		command.addAll(Arrays.asList(options));
		start(port, command.toArray(new String[0]));
	}

	private static void start(int port, String... command) throws Exception {
		// Output is discarded so the child never blocks on a full pipe.
		started.add(new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start());
		for (int i = 0; i < 100 && !listening(port); i++) {
			Thread.sleep(50);
		}
		// A port still closed after the wait throws, naming the whole command.
		if (!listening(port)) {
			throw new IllegalStateException("Did not start: " + String.join(" ", command));
		}
	}

	private static String run(String... command) throws IOException, InterruptedException {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// All output, with stderr merged in, is read before waitFor, so a chatty child cannot
		// block on a full pipe.
		String output = new String(process.getInputStream().readAllBytes());
		process.waitFor();
		return output;
	}

	private static boolean listening(int port) {
		// The connection is only a probe and is closed at once.
		try (Socket socket = new Socket("127.0.0.1", port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** The port of the first host:port in a setting, or of a host:port itself. */
	private static int port(String keyOrAddress) {
		String address = keyOrAddress.contains(":") ? keyOrAddress : ConfUtil.getCCPropertie(keyOrAddress);
		return Integer.parseInt(address.split(",")[0].split(":")[1].trim());
	}
}
