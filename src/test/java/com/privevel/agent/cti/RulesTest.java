/*
 * Exercises in this process the rules the page actions depend on: statistics formatting, error
 * routing, button masks, repeated-error suppression, detail validation and XML payloads. A proxy
 * listener registered once in a static block records every AppEventListener call into events, and
 * flushEventThread empties the Swing event queue before a test reads results or events. Events are
 * fed straight into AgentCtiHandler.EventSink.OnEvent with Arguments built by args from key and
 * value pairs, so no server is needed.
 */
package com.privevel.agent.cti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cisco.cti.ctios.cil.Arguments;
import com.privevel.cti.pojo.ButtonState;
import com.privevel.cti.pojo.CiscoAgent;
import com.privevel.cti.pojo.CtiOsDetails;
import com.privevel.cti.pojo.GeneralMessage;
import com.privevel.cti.pojo.IAgentPOJO;
import com.privevel.cti.pojo.KeyValue;
import com.privevel.cti.utils.AppEventListener;
import com.privevel.cti.utils.AppEventMonitor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

import stubs.AgentPage;

import org.junit.Test;

/**
 * The rules that the page actions rest on, run in this process.
 */
public class RulesTest {

	/** What the applet's listener methods were called with, as "name [args]". */
	private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	static {
		// The proxy implements every AppEventListener method at once, so a new listener method is
		// recorded without changing the test.
		AppEventMonitor.getInstance().addListener((AppEventListener) Proxy.newProxyInstance(
				RulesTest.class.getClassLoader(), new Class<?>[] { AppEventListener.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						// Only listener methods are recorded; calls such as toString made on the
						// proxy are left out of events.
						if (method.getDeclaringClass() == AppEventListener.class) {
							events.add(method.getName() + " " + Arrays.toString(args));
						}
						// equals is answered by identity so the monitor can compare this listener;
						// every other method returns null.
						return method.getName().equals("equals") ? proxy == args[0] : null;
					}
				}));
	}

	/**
	 * Each invokeAndWait returns only after every task queued before it on the Swing event thread
	 * has run; three rounds also let tasks queued by those tasks run before the test reads its
	 * results.
	 */
	private static void flushEventThread() throws Exception {
		for (int i = 0; i < 3; i++) {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
		}
	}

	/**
	 * Items alternate key then value, so an odd count throws ArrayIndexOutOfBoundsException on the
	 * last key; a value may itself be Arguments, as the statistics nested under 484.
	 */
	private static Arguments args(Object... pairs) {
		Arguments args = new Arguments();
		for (int i = 0; i < pairs.length; i += 2) {
			args.SetValue(pairs[i], pairs[i + 1]);
		}
		return args;
	}

	/**
	 * Pushes the block under 484 with a null second argument, flushes, then reads the static
	 * result; the second and third cases show each push replacing what the previous one produced.
	 */
	private static String agentStats(Arguments stats) throws Exception {
		new AgentStatsHandler().pushAgentStats(args(484, stats), null);
		flushEventThread();
		return AgentStatsHandler.getAgentStats().toString();
	}

	@Test
	public void agentStatisticsAverageAndPercentages() throws Exception {
		// Times print as hh:mm:ss, so ATT 00:05:00 is 300 s and AHT 00:07:30 is 450 s. Shares are
		// taken of LoggedIn 02:00:00: Ready 00:30:00 gives 25%, and Talking 00:15:00 gives 12.5%,
		// printed as 12.
		String stats = agentStats(args(129, 300, 134, 600, 128, 2, 133, 1, 131, 1, 136, 2, 125, 1800, 126, 7200,
				127, -5, 130, 450, 135, 900));
		assertTrue(stats, stats.contains("ATT = 00:05:00, Handled = 3, Hold = 3, OutCalls = 2, InQueue = 0"));
		assertTrue(stats, stats.contains("Ready = 00:30:00, NotReady = 00:00:00, LoggedIn = 02:00:00"));
		assertTrue(stats, stats.contains("ReadyPerc = 25%, NotReadyPerc = 0%, Talking = 00:15:00, TalkingPerc = 12%"));
		assertTrue(stats, stats.endsWith("AHT = 00:07:30]"));

		// With only negative counts, the counters and ATT print 0 and AHT 00:00:00, and with no
		// Ready time the share is 0%.
		stats = agentStats(args(129, -1, 128, -4, 125, 60));
		assertTrue(stats, stats.contains("ATT = 00:00:00, Handled = 0, Hold = 0, OutCalls = 0"));
		assertTrue(stats, stats.contains("LoggedIn = 00:01:00, ReadyPerc = 0%"));
		assertTrue(stats, stats.endsWith("AHT = 00:00:00]"));

		// A logged-in time of zero gives a 0% share and an AHT of zero rather than a division by
		// zero.
		stats = agentStats(args(125, 60, 126, 0));
		assertTrue(stats, stats.contains("LoggedIn = 00:00:00, ReadyPerc = 0%") && stats.endsWith("AHT = 00:00:00]"));
	}

	@Test
	public void skillGroupStatisticsAverageAndNameEachGroup() throws Exception {
		SGStatsHandler handler = new SGStatsHandler();
		// Group 71 is named by setSGName before its statistics arrive, group 70 names itself
		// inside its block, group 72 has no name and is listed by number, and a block without a
		// group number under 25 is dropped.
		handler.setSGName(args(25, 71, 557, "Known71"));
		handler.pushSGStats(args(25, 70, 484, args(557, "Named70", 102, 4, 103, 300, 192, 2)));
		handler.pushSGStats(args(25, 71, 484, args(102, 2, 103, 7)));
		handler.pushSGStats(args(25, 72, 484, args(333, 61)));
		handler.pushSGStats(args(484, args(557, "NoNumber")));
		flushEventThread();
		String stats = SGStatsHandler.getSGStats().toString();
		// The expected averages match 300 divided by 4, which is 75 s or 00:01:15, and 7 divided
		// by 2 cut down to 3 s; 61 s of LongestInQ prints 00:01:01.
		assertTrue(stats, stats.contains("Named70 = [AvgCallsQTimeNow = 00:01:15, AgentOnHold = 2, Handled = 0"));
		assertTrue(stats, stats.contains("Known71 = [AvgCallsQTimeNow = 00:00:03"));
		assertTrue(stats, stats.contains("72 = [AvgCallsQTimeNow = 00:00:00") && stats.contains("LongestInQ = 00:01:01]"));
		assertFalse(stats, stats.contains("NoNumber"));

		// A second push for group 70 replaces its entry instead of adding one, and the average
		// absent from the new block prints 00:00:00 instead of keeping the old value.
		int size = SGStatsHandler.getSGStats().size();
		handler.pushSGStats(args(25, 70, 484, args(557, "Named70", 192, 5)));
		flushEventThread();
		assertEquals(size, SGStatsHandler.getSGStats().size());
		assertTrue(SGStatsHandler.getSGStats().toString().contains("Named70 = [AvgCallsQTimeNow = 00:00:00, AgentOnHold = 5"));
	}

	/**
	 * Clears events after a flush so nothing from an earlier test is counted, then fires the error
	 * event on a fresh handler and returns a copy of what reached the listener.
	 */
	private static List<String> errorEvent(Object... pairs) throws Exception {
		flushEventThread();
		events.clear();
		AgentCtiHandler handler = new AgentCtiHandler(new CtiOsDetails());
		handler.new EventSink().OnEvent(536870917, args(pairs));
		flushEventThread();
		return new ArrayList<String>(events);
	}

	@Test
	public void errorEventsAreRoutedByTheirCodes() throws Exception {
		// The value under 55 chooses the route, 87 gives the middle number of errorMessage (0 when
		// absent) and 554 the text; 10102 suppresses loginFailed, 10 is dropped for Link down but
		// reported for other text, 3 raises connectionCorrupt alone, and 40 is an error only.
		assertEquals(Arrays.asList("loginFailed [11, bad]", "errorMessage [11, 0, bad]"), errorEvent(554, "bad", 55, 11));
		assertEquals(Arrays.asList("errorMessage [22, 10102, busy]"), errorEvent(554, "busy", 55, 22, 87, 10102));
		assertEquals(Arrays.asList("loginFailed [22, other]", "errorMessage [22, 7, other]"),
				errorEvent(554, "other", 55, 22, 87, 7));
		assertEquals(Arrays.asList("loginFailed [22, plain]", "errorMessage [22, 0, plain]"), errorEvent(554, "plain", 55, 22));
		assertEquals(Arrays.asList(), errorEvent(554, "Link down", 55, 10));
		assertEquals(Arrays.asList("loginFailed [10, System is offline]", "errorMessage [10, 0, System is offline]"),
				errorEvent(554, "System is offline", 55, 10));
		assertEquals(Arrays.asList("connectionCorrupt null"), errorEvent(554, "corrupt", 55, 3));
		assertEquals(Arrays.asList("errorMessage [40, 0, refused]"), errorEvent(554, "refused", 55, 40));
	}

	@Test
	public void callBeginAndEndWithNoCurrentCallReachThePage() throws Exception {
		flushEventThread();
		events.clear();
		AgentCtiHandler handler = new AgentCtiHandler(new CtiOsDetails());
		handler.init();
		// Begin and end for a call the handler does not hold still reach the listener, called with
		// no arguments, which Arrays.toString prints as null.
		handler.new EventSink().OnEvent(23, args(468, "call.1", "CallStatus", 2));
		flushEventThread();
		handler.new EventSink().OnEvent(24, args(468, "call.1", "CallStatus", 2));
		flushEventThread();
		assertEquals(Arrays.asList("callBegin null", "callEnd null"), events);
	}

	@Test
	public void agentsWithOneIdAreOneInAHashSet() {
		CiscoAgent first = new CiscoAgent();
		first.setAgentID("1001");
		CiscoAgent second = new CiscoAgent();
		second.setAgentID("1001");
		// Two agents with the same id are equal and share a hash, so a set keeps one.
		assertEquals(1, new HashSet<CiscoAgent>(Arrays.asList(first, second)).size());
	}

	@Test
	public void buttonMaskBitsEnableTheirButtons() throws Exception {
		AgentCtiHandler handler = new AgentCtiHandler(new CtiOsDetails());
		AgentCtiHandler.EventSink sink = handler.new EventSink();
		ButtonState state = handler.getButtonState();
		// A mask under 466 sets every listed button from its bits at once: the first mask turns on
		// logout, not ready, assist retrieve and transfer and leaves the others off.
		sink.OnEvent(536870924, args(466, 0x4000000L | 0x20000000L | 0x1000L | 0x80L));
		assertTrue(state.isLogoutEnabled() && state.isNotReadyEnabled() && state.isAssistRetreiveEnabled()
				&& state.isTransferEnabled());
		assertFalse(state.isReadyEnabled() || state.isLoginEnabled() || state.isAnswerEnabled() || state.isHoldEnabled());
		// The second mask turns those off and ready, login, answer, release, hold, unhold,
		// conference and assist on.
		sink.OnEvent(536870924, args(466, 0x8000000L | 0x1000000L | 1L | 2L | 4L | 8L | 0x100L | 0x10000L, 471, false));
		assertTrue(state.isReadyEnabled() && state.isLoginEnabled() && state.isAnswerEnabled()
				&& state.isReleaseEnabled() && state.isHoldEnabled() && state.isUnHoldEnabled()
				&& state.isConfEnabled() && state.isAssistEnabled());
		assertFalse(state.isLogoutEnabled() || state.isNotReadyEnabled() || state.isAssistRetreiveEnabled());
		// Ready is still enabled after a zero mask sent with 471 true and after an event that has
		// no mask under 466.
		sink.OnEvent(536870924, args(466, 0L, 471, true));
		sink.OnEvent(536870924, args(470, "no mask"));
		assertTrue(state.isReadyEnabled());

		// setAllDisabled also clears a flag set by hand, and its XML then holds only zeros.
		state.setAssistRetreiveEnabled(true);
		state.setAllDisabled();
		assertTrue(state.getXML(), state.getXML().matches("<buttonstate>(<\\w+>0</\\w+>)+</buttonstate>"));
	}

	@Test
	public void sameErrorIsSentAgainOnlyAfterTheWindow() throws Exception {
		AgentClientApplet applet = new AgentClientApplet();
		applet.setStub(AgentPage.stub());
		applet.loadData();
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// The page writes its messages to System.out, so it is captured here and restored in
		// finally even if a call throws.
		System.setOut(new PrintStream(page, true));
		try {
			applet.errorMessage(1, 2, "same");
			applet.errorMessage(1, 2, "same");
			applet.errorMessage(1, 2, "other");
			applet.errorMessage(1, 2, "other");
			// The 2.6 s wait outlasts the suppression window, so the third other prints again; the
			// repeats sent inside the window are dropped, leaving three lines.
			Thread.sleep(2600);
			applet.errorMessage(1, 2, "other");
		} finally {
			System.setOut(out);
		}
		String[] lines = page.toString().split("\n");
		assertEquals(3, lines.length);
		assertEquals("errorMessage <generalmessage><messagecode>1</messagecode><msgtext>FailureCode:1 Code:2 Msg:same</msgtext></generalmessage>",
				lines[0]);
		assertTrue(lines[1].contains("Msg:other") && lines[2].contains("Msg:other"));
	}

	@Test
	public void ctiDetailsNeedEveryAddressPortAndHeartbeat() {
		CtiOsDetails details = new CtiOsDetails();
		details.setCtiOSIpSideA("a");
		details.setCtiOSIpSideB("b");
		details.setCtiOSPortSideA("1");
		details.setCtiOSPortSideB("2");
		assertFalse(details.validate());
		details.setHeartBeat("30");
		assertTrue(details.validate());
		details.setCtiOSPortSideB(null);
		assertFalse(details.validate());
	}

	@Test
	public void generalMessageSendsOnePayloadInOrder() {
		List<IAgentPOJO> list = new ArrayList<IAgentPOJO>(Arrays.asList(new KeyValue("k", "v")));
		GeneralMessage message = new GeneralMessage(5, list);
		// A list payload is written inside collectionitem.
		assertEquals("<generalmessage><messagecode>5</messagecode><collectionitem><keyvalue><key>k</key><value>v</value></keyvalue></collectionitem></generalmessage>",
				message.getXML());
		// An object to send takes the place of the list, and a Vector value is written as the XML
		// of its entries.
		message.setObjectToSend(new KeyValue("o", new Vector<KeyValue>(Arrays.asList(new KeyValue("a", 1)))));
		assertEquals("<generalmessage><messagecode>5</messagecode><keyvalue><key>o</key><value><keyvalue><key>a</key><value>1</value></keyvalue></value></keyvalue></generalmessage>",
				message.getXML());
		// A blank message leaves the object in place, while a message with text replaces any
		// payload with msgtext.
		message.setMessage("  ");
		assertTrue(message.getXML().contains("<key>o</key>"));
		message.setMessage("hi");
		assertEquals("<generalmessage><messagecode>5</messagecode><msgtext>hi</msgtext></generalmessage>", message.getXML());
		// An empty list still writes an empty collectionitem.
		assertEquals("<generalmessage><messagecode>6</messagecode><collectionitem></collectionitem></generalmessage>",
				new GeneralMessage(6, new ArrayList<IAgentPOJO>()).getXML());
	}
}
