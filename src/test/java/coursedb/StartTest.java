/*
 * Runs Start.main on a background thread and drives the H2 web console it opens. H2 passes the
 * console URL to open, which stores it in a shared volatile field that the test polls. The test
 * then queries courses in that console session, logs in as admin and requests shutdown, expecting
 * main to end. The home folder, properties file and browser property must be set before main
 * starts.
 */
package coursedb;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.h2.server.web.WebServer;
import org.junit.Test;

public class StartTest {

	private static final String ADMIN_PASSWORD = "coursedb-admin";

	/**
	 * Written by H2's thread through open and read by the test thread; stays null until the
	 * console reports its URL.
	 */
	private static volatile String consoleUrl;

	// H2 hands the console URL here instead of to a browser (h2.browser = call:...)
	public static void open(String url) {
		consoleUrl = url;
	}

	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void mainLoadsCoursesAndOpensConsoleOnThemUntilShutdown() throws Exception {
		// H2 reads the admin password from the home folder it sees when its classes first load
		Path home = Files.createTempDirectory("coursedb");
		System.setProperty("user.home", home.toString());
		Files.writeString(home.resolve(".h2.server.properties"), "webAdminPassword=" + WebServer.encodeAdminPassword(ADMIN_PASSWORD));
		System.setProperty("h2.browser", "call:coursedb.StartTest.open");
		Thread main = new Thread(() -> Start.main(new String[0]));
		// As a daemon thread, a main that never returns cannot keep the JVM alive after the test.
		main.setDaemon(true);
		main.start();
		// Polls up to 300 times at 100 ms each, about 30 seconds.
		for (int i = 0; i < 300 && consoleUrl == null; i++) {
			Thread.sleep(100);
		}
		assertTrue("console was not opened", consoleUrl != null);
		// Everything up to and including the last slash, so console actions can be appended to it.
		String base = consoleUrl.substring(0, consoleUrl.lastIndexOf('/') + 1);
		// The jsessionid parameter onward, reused so every request runs in the console's session.
		String session = consoleUrl.substring(consoleUrl.indexOf("jsessionid="));

		String result = get(base + "query.do?" + session + "&sql=SELECT+*+FROM+course");
		for (String title : new String[] { "Databases", "Software Engineering", "Operating Systems" }) {
			assertTrue(title + " not listed: " + result, result.contains(title));
		}

		String preferences = get(base + "adminLogin.do?" + session + "&password=" + ADMIN_PASSWORD);
		assertTrue("console takes only local connections", preferences.contains("value=\"true\" checked"));
		try {
			get(base + "adminShutdown.do?" + session);
		} catch (IOException e) {
			// the connection may drop as the console stops
		}
		// Waits at most 10 seconds for main to return after shutdown.
		main.join(10000);
		assertFalse("main still runs after Shutdown", main.isAlive());
	}
}
