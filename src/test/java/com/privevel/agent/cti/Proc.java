package com.privevel.agent.cti;

import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.ProcessBuilder.Redirect;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The server stand-in or a page, run as the user runs it: its own java process, commands typed on
 * its standard input, and the lines that it prints.
 */
class Proc {

	static final String PARAMS = "peripheral_id=5000 ctios_side_a=127.0.0.1 ctios_side_b=127.0.0.1 ctios_heart_beat=30";

	private final Process process;
	private final PrintWriter in;
	private final List<String> lines = new ArrayList<String>();
	private int cursor;

	Proc(String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"--limit-modules", "java.se", "-cp", System.getProperty("java.class.path")));
		command.addAll(Arrays.asList(args));
		process = new ProcessBuilder(command).redirectError(Redirect.appendTo(new File("target/procs-stderr.log"))).start();
		in = new PrintWriter(process.getOutputStream(), true);
		Thread reader = new Thread(new Runnable() {
			public void run() {
				try {
					BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
					String line;
					while ((line = out.readLine()) != null) {
						synchronized (lines) {
							lines.add(line);
							lines.notifyAll();
						}
					}
				} catch (Exception e) {
					// the process ended
				}
			}
		});
		reader.setDaemon(true);
		reader.start();
	}

	static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	static Proc server(int port) throws Exception {
		Proc server = new Proc("stubs.CtiOsServer", "" + port, "stubs/agents.properties");
		server.await("listening");
		return server;
	}

	/** A page of the applet class with the test parameters and the port, plus the extra ones. */
	static Proc page(String applet, int port, String... extra) throws Exception {
		List<String> args = new ArrayList<String>(Arrays.asList("stubs.AgentPage", applet));
		args.addAll(Arrays.asList(PARAMS.split(" ")));
		args.add("ctios_port_a=" + port);
		args.add("ctios_port_b=" + port);
		args.addAll(Arrays.asList(extra));
		return new Proc(args.toArray(new String[0]));
	}

	/** An agent's page, connected and logged in with extension and instrument 5 + the id. */
	static Proc agent(String applet, int port, String id, String... extra) throws Exception {
		Proc page = page(applet, port, extra);
		page.send("startCTIConnection");
		page.await("loginEnabled>1");
		page.send("logon " + id + " 5" + id + " 5" + id + " pass" + id);
		page.await("Login done");
		page.await("buttonState");
		return page;
	}

	static Proc agent(int port, String id, String... extra) throws Exception {
		return agent("com.privevel.agent.cti.AgentClientApplet", port, id, extra);
	}

	void send(String line) {
		in.println(line);
	}

	int mark() {
		synchronized (lines) {
			return cursor = lines.size();
		}
	}

	/** The next line after the last one found that contains the pattern, waiting up to 25 s. */
	String await(String regex) throws InterruptedException {
		return await(-1, regex);
	}

	/** A line since the mark that contains the pattern, in whatever order; the cursor stays. */
	String await(int mark, String regex) throws InterruptedException {
		Pattern pattern = Pattern.compile(regex);
		long end = System.currentTimeMillis() + 25000;
		synchronized (lines) {
			while (true) {
				for (int i = mark < 0 ? cursor : mark; i < lines.size(); i++) {
					if (pattern.matcher(lines.get(i)).find()) {
						cursor = mark < 0 ? i + 1 : cursor;
						return lines.get(i);
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					fail("no line with '" + regex + "' after line " + cursor + " of " + lines);
				}
				lines.wait(left);
			}
		}
	}

	/** Whether a line printed since the mark contains the pattern. */
	boolean printedSince(int mark, String regex) {
		Pattern pattern = Pattern.compile(regex);
		synchronized (lines) {
			for (String line : lines.subList(mark, lines.size())) {
				if (pattern.matcher(line).find()) {
					return true;
				}
			}
			return false;
		}
	}

	void stop() {
		process.destroy();
	}
}
