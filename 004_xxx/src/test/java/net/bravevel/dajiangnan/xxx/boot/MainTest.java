/*
 * Runs Main as a separate java process for each test, with an xxx.runtime file in a temp folder
 * that comes first on the child's classpath. A daemon thread copies the child's combined output
 * into a shared buffer, and tests wait for or check text there. Each test then sends exit on stdin
 * and requires the process to end with code 0 within 60 seconds. The Redis test also starts
 * redis-server on a free port and stops it afterwards.
 */
package net.bravevel.dajiangnan.xxx.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import redis.clients.jedis.Jedis;

/**
 * Runs Main in a child JVM, as devExit ends the JVM, with a config/properties/xxx.runtime of the
 * test's first on the classpath.
 */
public class MainTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * StringBuffer, because the reader thread appends while the test thread reads.
	 */
	private final StringBuffer output = new StringBuffer();

	@Test
	public void redisWritesValuesAndReadsThemBack() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// An empty --save and --appendonly no keep redis-server from writing data files; its
		// output goes to redis.log in the temp folder.
		Process redis = new ProcessBuilder("redis-server", "--port", "" + port, "--save", "", "--appendonly", "no")
				.redirectErrorStream(true).redirectOutput(new File(folder.getRoot(), "redis.log")).start();
		try {
			// waitForRedis gives up silently after about 10 seconds, so a Redis that never came up
			// fails the test later instead.
			waitForRedis(port);
			Process main = startMain("REDIS", "-Dredis.port=" + port);
			exit(main);
			assertTrue(output.toString(), output.toString().contains("redis lrange xxx:list = [a, b, c]"));
			assertTrue(output.toString().contains("redis hget xxx:hash field = fieldValue"));
			try (Jedis jedis = new Jedis("127.0.0.1", port)) {
				// The stored string holds a timestamp, so it is read back from Redis to learn what
				// the child should have logged.
				assertTrue(output.toString().contains("redis get xxx:string = " + jedis.get("xxx:string")));
			}
		} finally {
			redis.destroy();
		}
	}

	@Test
	public void ehcacheListenerLogsPutUpdateAndRemove() throws Exception {
		Process main = startMain("EHCACHE");
		exit(main);
		String out = output.toString();
		// Element's text begins with [ key = key, value=..., so only that prefix is matched.
		assertTrue(out, out.contains("xxxCache put [ key = key, value=value1"));
		assertTrue(out.contains("xxxCache updated [ key = key, value=value2"));
		assertTrue(out.contains("xxxCache removed [ key = key"));
		assertTrue(out.contains("ehcache get key after remove = null"));
	}

	@Test
	public void quartzRunsDoJobAndSkipsTheOverlappingRun() throws Exception {
		Process main = startMain("QUARTZ");
		// Waits up to 30 seconds for a run to start, then up to 30 more for the isLocked , return
		// line.
		waitFor("doJob start", 30);
		waitFor("isLocked , return", 30);
		exit(main);
	}

	private Process startMain(String testType, String... jvmArgs) throws Exception {
		File runtime = new File(folder.getRoot(), "config/properties/xxx.runtime");
		runtime.getParentFile().mkdirs();
		// The folder root comes first on the child's classpath, so this xxx.runtime is found ahead
		// of any other.
		Files.writeString(runtime.toPath(), "env=test\ntestType=" + testType + "\n");
		java.util.List<String> command = new java.util.ArrayList<String>();
		command.add(System.getProperty("java.home") + "/bin/java");
		command.add("-cp");
		command.add(folder.getRoot() + File.pathSeparator + System.getProperty("java.class.path"));
		command.addAll(java.util.Arrays.asList(jvmArgs));
		command.add(Main.class.getName());
		final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// Reads until the child closes its output; as a daemon thread it can't keep the test JVM
		// alive.
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String line;
				while ((line = in.readLine()) != null) {
					output.append(line).append('\n');
				}
			} catch (Exception e) {
			}
		});
		reader.setDaemon(true);
		reader.start();
		return process;
	}

	private void exit(Process main) throws Exception {
		// Closing stdin after exit also gives the child end of input.
		try (OutputStream in = main.getOutputStream()) {
			in.write("exit\n".getBytes());
		}
		// waitFor returns false after 60 seconds, and the assert then fails with the collected
		// output as its message.
		assertTrue(output.toString(), main.waitFor(60, TimeUnit.SECONDS));
		assertEquals(output.toString(), 0, main.exitValue());
	}

	private void waitFor(String text, int seconds) throws Exception {
		long deadline = System.currentTimeMillis() + seconds * 1000L;
		// Polls every 100 ms until text appears or the deadline passes.
		while (!output.toString().contains(text)) {
			assertTrue(output.toString(), System.currentTimeMillis() < deadline);
			Thread.sleep(100);
		}
	}

	private static void waitForRedis(int port) throws Exception {
		for (int i = 0; i < 100; i++) {
			try (Jedis jedis = new Jedis("127.0.0.1", port)) {
				jedis.ping();
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
	}
}
