package com.privevel.agent.cti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.privevel.cti.pojo.CtiOsDetails;
import com.privevel.cti.utils.AppletUtility;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.AgentPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Each page action from its start: the server stand-in and the pages run as their own processes,
 * the test types the page's commands and the server's console lines, and reads what the pages get.
 */
public class AgentPagesTest {

	/**
	 * Page class run for the supervisor; supervisor() logs it in as 2001, so its extension is
	 * 52001.
	 */
	static final String SUPERVISOR = "com.privevel.agent.cti.SupervisorClient";

	/**
	 * JUnit makes a new instance for each test, so this list only ever holds the processes of the
	 * running test.
	 */
	private final List<Proc> procs = new ArrayList<Proc>();
	private int port;
	private Proc server;

	@Before
	public void startServer() throws Exception {
		port = Proc.freePort();
		server = started(Proc.server(port));
	}

	/**
	 * Runs after every test, whether it passed or failed, so no page or server process outlives
	 * the test that started it.
	 */
	@After
	public void stopAll() {
		for (Proc proc : procs) {
			proc.stop();
		}
	}

	/**
	 * Every process the tests start passes through here, which is what lets stopAll reach all of
	 * them.
	 */
	private Proc started(Proc proc) {
		procs.add(proc);
		return proc;
	}

	/**
	 * Starts a page, connects it, logs it in as id and returns after its first button state, so a
	 * test begins with a logged-in agent; extra adds page parameters such as outbound=true.
	 */
	private Proc agent(String id, String... extra) throws Exception {
		return started(Proc.agent(port, id, extra));
	}

	private Proc supervisor() throws Exception {
		return started(Proc.agent(SUPERVISOR, port, "2001"));
	}

	/**
	 * Polls up to 250 times at 100 ms, the same 25 s that Proc.await allows, then asserts once
	 * more, so a condition that never becomes true fails the test instead of letting it pass.
	 */
	private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * good gets every parameter; missing gets only the side A address and port, which the page
	 * rejects as Invalid CTI Details; noServer points at a port that freePort has just released,
	 * where nothing listens.
	 */
	@Test
	public void connectEnablesLoginOrReportsWhy() throws Exception {
		Proc good = started(Proc.page("com.privevel.agent.cti.AgentClientApplet", port));
		Proc missing = started(new Proc("stubs.AgentPage", "com.privevel.agent.cti.AgentClientApplet",
				"ctios_side_a=127.0.0.1", "ctios_port_a=" + port));
		Proc noServer = started(Proc.page("com.privevel.agent.cti.AgentClientApplet", Proc.freePort()));
		good.send("startCTIConnection");
		missing.send("startCTIConnection");
		noServer.send("startCTIConnection");
		// The Connected message is searched only after the login-enabled button state, so it must
		// arrive later than that state.
		good.await("^buttonState .*<loginEnabled>1</loginEnabled>");
		good.await("^generalMessage .*999003.*<msgtext>Connected</msgtext>");
		missing.await("^errorMessage .*<msgtext>FailureCode:9999 Code:999010 Msg:Invalid CTI Details.</msgtext>");
		noServer.await("^errorMessage .*Msg:Unable to connect to CTI server.</msgtext>");
	}

	@Test
	public void loginChecksThePassword() throws Exception {
		Proc page = agent("1002");
		assertTrue(page.printedSince(0, "999003.*<msgtext>NotReady</msgtext>"));
		assertTrue(page.printedSince(0, "^buttonState .*<readyEnabled>1.*<logoutEnabled>1"));
		Proc wrong = started(Proc.page("com.privevel.agent.cti.AgentClientApplet", port));
		wrong.send("startCTIConnection");
		wrong.await("loginEnabled>1");
		// A wrong password yields CTI code 11 and no Login done; the unknown command sent next
		// shows the page still reads commands after the failure.
		wrong.send("logon 1001 51001 51001 wrong");
		wrong.send("noSuchMethod");
		wrong.await("999001.*<msgtext>CTI Code:11. Error Message:Invalid agent id or password.</msgtext>");
		wrong.await("no such method");
		assertFalse(wrong.printedSince(0, "Login done"));
		// This page logs on without startCTIConnection and still completes the login.
		Proc unconnected = started(Proc.page("com.privevel.agent.cti.AgentClientApplet", port));
		unconnected.send("logon 2001 52001 52001 pass2001");
		unconnected.await("Login done");
	}

	/**
	 * 1002 goes NotReady without any prompt; 1001 instead receives message 999011 listing reason
	 * codes 11 and 12, and only makeNotReady with a code changes its state, which the server logs
	 * with the code 12.
	 */
	@Test
	public void agentStateFollowsReadyAndNotReadyWithReasonCodes() throws Exception {
		Proc plain = agent("1002");
		plain.send("makeReady");
		plain.await("999003.*<msgtext>Ready</msgtext>");
		plain.await("^buttonState .*<logoutEnabled>1.*<notReadyEnabled>1");
		plain.send("makeNotReady");
		plain.await("999003.*<msgtext>NotReady</msgtext>");

		Proc coded = agent("1001");
		coded.send("makeReady");
		coded.await("<msgtext>Ready</msgtext>");
		coded.send("makeNotReady");
		coded.await("999011.*<key>11</key><value>1</value>.*<key>12</key><value>2</value>");
		coded.send("makeNotReady 12");
		coded.await("999003.*<msgtext>NotReady</msgtext>");
		server.await("SetAgentState \\{10=2, 57=12");
	}

	@Test
	public void logoutSwitchesEveryButtonOff() throws Exception {
		Proc plain = agent("1002");
		// Marked before logout, so the all-zero button state is looked for only among lines
		// printed afterwards, not among the states printed during login.
		int mark = plain.mark();
		plain.send("logout");
		plain.await("999017");
		assertTrue(plain.printedSince(mark, "^buttonState <buttonstate>(<\\w+>0</\\w+>)+</buttonstate>$"));
		// Logging on again afterwards shows that logout leaves the page able to log in.
		plain.send("logon 1002 51002 51002 pass1002");
		plain.await("Login done");

		Proc coded = agent("1001");
		// Without a code, 1001 is offered logout reasons in 999012, with 21 among them; logout 22
		// then ends the session, and the server logs the code and state 1 for agent 1001.
		coded.send("logout");
		coded.await("999012.*<key>21</key><value>1</value>");
		coded.send("logout 22");
		coded.await("999017");
		server.await("SetAgentState \\{10=1, 57=22");
		server.await("agent 1001 state 1");
	}

	@Test
	public void inboundCallIsAnsweredHeldRetrievedAndReleased() throws Exception {
		Proc page = agent("1002");
		server.send("call 1002 5551234 a b c d e f g h i j");
		String begin = page.await("999013");
		// The whole begin line is the assertion message, so a failure shows what actually arrived.
		assertTrue(begin, begin.contains("<key>var1</key><value>a</value>")
				&& begin.contains("<key>var10</key><value>j</value>")
				&& begin.contains("<key>ANI</key><value>5551234</value><")
				&& begin.contains("<key>DN</key><value>51002</value>"));
		page.await("^buttonState .*<answerEnabled>1");
		page.send("answerCall");
		page.await("<msgtext>Talking</msgtext>");
		page.await("^buttonState .*<holdEnabled>1.*<releaseEnabled>1");
		// Hold and retrieve swap holdEnabled and unHoldEnabled, with the two flags adjacent in the
		// button state XML.
		page.send("holdCall");
		page.await("^buttonState .*<holdEnabled>0</holdEnabled><unHoldEnabled>1");
		page.send("retreiveCall");
		page.await("^buttonState .*<holdEnabled>1</holdEnabled><unHoldEnabled>0");
		// mark also moves the cursor, and await with a mark leaves the cursor there, so both the
		// call-ended line and the WrapUpNotReady line are searched from the mark in whichever
		// order they arrive.
		int mark = page.mark();
		page.send("releaseCall");
		page.await(mark, "999014.*callended");
		page.await("999003.*<msgtext>WrapUpNotReady</msgtext>");
		page.await("^buttonState .*<readyEnabled>1.*<notReadyEnabled>1");
	}

	@Test
	public void transferAndConferenceReachTheOtherAgent() throws Exception {
		// The call reaches 1001 first; a single-step conference to 52001 rings 2001, a single-step
		// transfer to 51002 moves the caller 5550001 to 1002 and ends the call at 1001, and a
		// consult transfer from 1002 to 51001 rings 1001 again.
		Proc first = agent("1001");
		Proc second = agent("1002");
		Proc third = agent("2001");
		server.send("call 1001 5550001");
		first.await("999013");
		first.send("answerCall");
		first.await("Talking");
		first.send("ssConference 52001");
		third.await("999013.*<key>DN</key><value>52001</value>");
		first.send("ssTransfer 51002");
		second.await("999013.*<key>ANI</key><value>5550001</value>");
		first.await("999014");
		second.send("answerCall");
		second.await("Talking");
		second.send("ccTransfer 51001");
		first.await("999013.*<key>DN</key><value>51001</value>");
		// After the consult transfer the button state of the second agent offers unhold.
		second.await("^buttonState .*<unHoldEnabled>1");
	}

	@Test
	public void consultConferenceFromTheHandlerReachesTheOtherAgent() throws Exception {
		// Runs AgentCtiHandler in this process against the same server, with both sides set to the
		// local address and the test port; waitUntil covers the time the handler needs to connect
		// and to receive the call.
		Proc other = agent("1001");
		CtiOsDetails details = new CtiOsDetails();
		details.setCtiOSIpSideA("127.0.0.1");
		details.setCtiOSIpSideB("127.0.0.1");
		details.setCtiOSPortSideA("" + port);
		details.setCtiOSPortSideB("" + port);
		AgentCtiHandler handler = new AgentCtiHandler(details);
		handler.init();
		waitUntil(() -> handler.isConnected());
		handler.login("1002", "51002", "51002", "pass1002", 5000);
		server.await("agent 1002 state 2");
		server.send("call 1002 5550002");
		waitUntil(() -> handler.getCallVariables() != null);
		handler.answerCall();
		server.await("agent 1002 state 4");
		// A blank and an empty number are tried first; the final assertions show that neither
		// reached the server as a consult call or a single-step transfer, and that only 51001 did.
		handler.ssTransfer("  ");
		handler.ccConference("");
		handler.ccConference("51001");
		other.await("999013.*<key>ANI</key><value>5550002</value>");
		assertTrue(server.printedSince(0, "MakeConsultCall \\{374=51001, 69=2"));
		assertFalse(server.printedSince(0, "MakeConsultCall \\{374=,|SingleStepTransfer"));
		// The handler is not a Proc, so stopAll does not reach it and it is disconnected here.
		handler.disconnect();
	}

	@Test
	public void supervisorAssistRingsAtTheSupervisorAndReconnects() throws Exception {
		// Assist from a talking agent rings the supervisor with the caller 5550003 and leaves only
		// the assist-retrieve button on; reconnecting ends the call at the supervisor and sends
		// 999022, the code the media test receives on answer and retrieve.
		Proc page = agent("1001");
		Proc supervisor = supervisor();
		server.send("call 1001 5550003");
		page.await("999013");
		page.send("answerCall");
		page.await("Talking");
		page.send("superVisorAssist");
		supervisor.await("999013.*<key>ANI</key><value>5550003</value>");
		page.await("^buttonState <buttonstate>(<\\w+>0</\\w+>)*<assistRetreiveEnabled>1</assistRetreiveEnabled>(<\\w+>0</\\w+>)*</buttonstate>");
		page.send("reconnectCallAfterAssist");
		supervisor.await("999014");
		page.await("999022");
		page.await("^buttonState .*<holdEnabled>1.*<assistRetreiveEnabled>0");
	}

	@Test
	public void chatReachesTheDestinationAgent() throws Exception {
		Proc from = agent("1001");
		Proc to = agent("1002");
		from.send("sendChatMsg 1002 hello");
		// The line must match ChatMessage.getXML exactly, with source, destination and message in
		// that order.
		to.await("^chatMessage <chatmessage><source>1001</source><destination>1002</destination><message>hello</message>");
	}

	@Test
	public void agentStatisticsFollowWhatTheAgentDid() throws Exception {
		Proc page = agent("1002");
		page.send("registerAgentStatsRequest");
		// The first statistics message must name all fourteen keys and, before any call, report
		// Handled as 0.
		String first = page.await("^agentStatsMessage .*999016");
		for (String key : "ATT Handled Hold OutCalls InQueue InQueueR Ready NotReady LoggedIn ReadyPerc NotReadyPerc Talking TalkingPerc AHT"
				.split(" ")) {
			assertTrue(key, first.contains("<key>" + key + "</key>"));
		}
		assertTrue(first.contains("<key>Handled</key><value>0</value>"));
		server.send("call 1002 5550004");
		page.await("999013");
		// Answer, hold and release are typed without waiting; the statistics sent afterwards must
		// count one handled call and one hold.
		page.send("answerCall");
		page.send("holdCall");
		page.send("releaseCall");
		page.await("999014");
		page.await("agentStatsMessage .*<key>Handled</key><value>1</value><.*<key>Hold</key><value>1</value>");
		page.send("deRegisterAgentStatsRequest");
		// Set after deregistering, so only statistics printed once the request has been withdrawn
		// would fail the check.
		int mark = page.mark();
		page.send("makeReady");
		page.await("<msgtext>Ready</msgtext>");
		page.send("makeNotReady");
		page.await("<msgtext>NotReady</msgtext>");
		assertFalse(page.printedSince(mark, "agentStatsMessage"));
	}

	@Test
	public void skillGroupStatisticsNameEachGroupOfTheAgent() throws Exception {
		Proc page = agent("1001");
		page.send("registerSGStatsRequest");
		// The first sgStatsMessage only moves the cursor; the second must name the Sales group
		// with its statistics nested as key and value XML, and also Support.
		page.await("^sgStatsMessage");
		page.await("^sgStatsMessage .*999015.*<key>Sales</key><value><keyvalue><key>AvgCallsQTimeNow</key>.*<key>Support</key>");
		page.send("deRegisterSgStatsRequest");
		int mark = page.mark();
		page.send("makeReady");
		page.await("<msgtext>Ready</msgtext>");
		// makeNotReady here carries code 11, so the state changes directly instead of offering
		// reason codes.
		page.send("makeNotReady 11");
		page.await("<msgtext>NotReady</msgtext>");
		assertFalse(page.printedSince(mark, "sgStatsMessage"));
	}

	@Test
	public void outboundPreviewIsAnsweredAndOffersTheCallback() throws Exception {
		// Only pages started with outbound=true receive preview messages (999019); the page of
		// 1002 gets the same kind of preview as an ordinary call begin.
		Proc page = agent("1001", "outbound=true");
		Proc off = agent("1002", "outbound=false");
		server.send("preview 1001 DO 5550005 Spring");
		page.await("999019.*<mode>Direct Outbound</mode>.*<baStatus>DO</baStatus><baContact>5550005</baContact><campaignName>Spring</campaignName>");
		// Accepting puts 1001 in state 4 at the server and sends a second 999019 showing the CO
		// status with callback enabled; the callback text is logged by the server against the
		// call.
		page.send("outboundAction accept");
		server.await("agent 1001 state 4");
		page.await("999019.*<baStatus>CO</baStatus>.*<isCallBackEnabled>true</isCallBackEnabled>");
		page.send("outboundCallBack tomorrow");
		server.await("callback kept for call.\\d+: tomorrow");
		page.await("999014");
		page.send("makeReady");
		server.send("preview 1001 PO 5550006");
		page.await("999019.*<mode>Preview Outbound</mode>");
		// Marked on the server before the bogus action, so the check covers only what the server
		// printed afterwards.
		int mark = server.mark();
		page.send("outboundAction bogus");
		// Only reject-close reaches the server, which logs the call as ended at 1001.
		page.send("outboundAction reject-close");
		server.await("call.\\d+ ended at agent 1001");
		assertFalse(server.printedSince(mark, "bogus"));

		server.send("preview 1002 PO 5550007");
		off.await("999013");
		off.send("answerCall");
		off.await("Talking");
		assertFalse(off.printedSince(0, "999019"));
	}

	@Test
	public void supervisorSeesTheTeamAndChangesTheirState() throws Exception {
		// Before login the agent list request is answered with an error; after login the list
		// 999800 includes 1002, and its unique object id is what the sup commands take.
		Proc supervisor = started(Proc.page(SUPERVISOR, port));
		supervisor.send("startCTIConnection");
		supervisor.await("loginEnabled>1");
		supervisor.send("registerForAgentsList");
		supervisor.await("^errorMessage .*Msg:User Not logged In, trying to retreive agent list.");
		supervisor.send("logon 2001 52001 52001 pass2001");
		supervisor.await("Login done");
		Proc member = agent("1002");
		supervisor.send("registerForAgentsList");
		String listed = supervisor.await("999800.*<agentid>1002</agentid>");
		Matcher uid = Pattern.compile("<uniqueobjectid>(.*)</uniqueobjectid>").matcher(listed);
		assertTrue(uid.find());
		member.send("makeReady");
		supervisor.await("999801.*<agentstate>Ready</agentstate>.*<agentid>1002</agentid>");
		// Moves the member cursor past its earlier Ready and NotReady lines, so each following
		// await needs a new state message.
		member.mark();
		supervisor.send("supMakeNotReady " + uid.group(1));
		member.await("999003.*<msgtext>NotReady</msgtext>");
		supervisor.send("supMakeReady " + uid.group(1));
		member.await("999003.*<msgtext>Ready</msgtext>");
		supervisor.send("supLogout " + uid.group(1));
		member.await("999003.*<msgtext>Logout</msgtext>");
		// The supervisor also receives the logout as a 999801 change for the agent.
		supervisor.await("999801.*<agentstate>Logout</agentstate>");
	}

	@Test
	public void reconnectResetAndServerStopReachThePage() throws Exception {
		Proc page = agent("1001");
		// Reconnect first sends the server the same state request as a coded logout, with 21, then
		// reports 999018 and enables login again.
		page.send("reconnect");
		server.await("SetAgentState \\{10=1, 57=21");
		page.await("999018");
		page.await("^buttonState .*<loginEnabled>1");
		page.send("logon 1001 51001 51001 pass1001");
		page.await("Login done");
		// A server reset gives 999020 with CONNECTION CORRUPT; quitting the server gives 999018
		// with ConnectionClosed and every button off.
		server.send("reset 1001");
		page.await("999020.*CONNECTION CORRUPT");
		page.await("^buttonState .*<loginEnabled>1");
		server.send("quit");
		page.await("999018.*ConnectionClosed");
		page.await("^buttonState <buttonstate>(<\\w+>0</\\w+>)+</buttonstate>$");
	}

	@Test
	public void mediaStartsOnAnswerAndStopsOnHoldAndEnd() throws Exception {
		Proc page = agent("1002");
		server.send("call 1002 5550008 first");
		page.await("999013");
		page.send("answerCall");
		// Answer sends 999022 with the call variables and ANI, hold sends 999023, retrieve sends
		// 999022 again and release sends 999023; each await searches past the previous one, so
		// this order is required.
		page.await("999022.*<key>var1</key><value>first</value>.*<key>ANI</key><value>5550008</value>");
		page.send("holdCall");
		page.await("999023.*<key>ANI</key><value>5550008</value>");
		page.send("retreiveCall");
		page.await("999022");
		page.send("releaseCall");
		page.await("999023");
	}

	@Test
	public void refusedRequestReachesThePageAsError() throws Exception {
		Proc page = agent("1001");
		page.send("sendChatMsg 1002 hello");
		// Chat to an agent who is not logged in is refused by the server with failure code 40 and
		// code 0, shown to the page as an error message.
		page.await("^errorMessage .*<msgtext>FailureCode:40 Code:0 Msg:Agent 1002 is not logged in.</msgtext>");
	}

	@Test
	public void destroyClosesTheSessionAtTheServer() throws Exception {
		// Runs the applet in this process with the test parameters and the server port for both
		// sides; exe is null until the connection starts, hence the check before isConnected.
		AgentClientApplet applet = new AgentClientApplet();
		applet.setStub(AgentPage.stub((Proc.PARAMS + " ctios_port_a=" + port + " ctios_port_b=" + port).split(" ")));
		applet.init();
		applet.startCTIConnection();
		waitUntil(() -> applet.exe != null && applet.exe.isConnected());
		applet.logon("1002", "51002", "51002", "pass1002");
		server.await("agent 1002 state 2");
		// destroy must close the session at the server and log the agent out there, not only stop
		// the page.
		applet.destroy();
		server.await("session closed, agent 1002 logged out");
	}

	@Test
	public void appletUtilityReadsTheServerIpAndFormatsTime() throws Exception {
		// A temporary directory acts as the codebase; getServerIp reads the host of ip.jsp only
		// when it holds exactly one data element, and returns null for two or for a missing
		// directory.
		File dir = Files.createTempDirectory("codebase").toFile();
		Files.write(new File(dir, "ip.jsp").toPath(), "<data host=\"127.0.0.1\"/>".getBytes());
		assertEquals("127.0.0.1", AppletUtility.getServerIp(dir.toURI().toURL()));
		Files.write(new File(dir, "ip.jsp").toPath(), "<root><data host=\"a\"/><data host=\"b\"/></root>".getBytes());
		assertNull(AppletUtility.getServerIp(dir.toURI().toURL()));
		assertNull(AppletUtility.getServerIp(new File(dir, "missing/").toURI().toURL()));

		Files.write(new File(dir, "q.sql").toPath(), "select 1\nfrom dual".getBytes());
		// readFile ends every line with a newline, including the last, and returns null for a bare
		// relative name.
		assertEquals("select 1\nfrom dual\n", AppletUtility.readFile(new File(dir, "q.sql").toURI().toString()));
		assertNull(AppletUtility.readFile("q.sql"));

		// 59 s gives 00:00:59; 90061 s is one day, one hour, one minute and one second, so a day
		// field is added in front.
		assertEquals("00:00:59", AppletUtility.toDateString(59));
		assertEquals("1:01:01:01", AppletUtility.toDateString(90061));
		// secondsCoversion never moves hours into days: 3725 s gives 01:02:05 and 90000 s gives
		// 25:00:00; text that is not a number comes back unchanged.
		assertEquals("01:02:05", AppletUtility.secondsCoversion("3725"));
		assertEquals("25:00:00", AppletUtility.secondsCoversion("90000"));
		assertEquals("abc", AppletUtility.secondsCoversion("abc"));
		// getTodayDate gives today's date at 00:00:01, and getNowMinus(5) is five minutes before
		// getNow, within 2 s.
		assertTrue(AppletUtility.getTodayDate().matches("\\d\\d-\\d\\d-\\d{4} 00:00:01"));
		assertEquals(AppletUtility.NOW.parse(AppletUtility.getNow()).getTime() - 5 * 60000,
				AppletUtility.NOW.parse(AppletUtility.getNowMinus(5)).getTime(), 2000);
	}
}
