/*
 * Stand-in for the CTI server, which commands the telephone system: CtiOsServer <port> <agents file>.
 * It listens on 127.0.0.1 for the client library stand-in (one socket a session, Java-serialized
 * {request name, Arguments} in and {event id, Arguments} out), keeps each agent's state, calls and
 * counters, and answers each request with the events that the applets read. Its console plays the
 * telephone side: call, preview, reset and quit; it prints one line for each thing that happens.
 */
package stubs;

import com.cisco.cti.ctios.cil.Arguments;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class CtiOsServer {

	static final int CALL_BEGIN = 23, CALL_END = 24, CALL_DATA = 25, AGENT_STATE = 30, FAILURE = 35,
			RTP_START = 116, RTP_STOP = 117, CURRENT_CALL = 536870922, SET_AGENT_MODE = 536870923,
			BUTTON_MASK = 536870924, TEAM_MEMBER = 536870928, RESET = 536870934, CHAT = 536871021,
			AGENT_STATS = 536871025, SG_STATS = 536871027, SKILL_INFO = 1342177310;

	static final long ANSWER = 1, RELEASE = 2, HOLD = 4, UNHOLD = 8, TRANSFER = 0x80, CONFERENCE = 0x100,
			ASSIST_RETRIEVE = 0x1000, ASSIST = 0x10000, LOGIN = 0x1000000, LOGOUT = 0x2000000,
			READY = 0x8000000, NOT_READY = 0x10000000;

	static final int LOGGED_OUT = 1, NOT_READY_STATE = 2, READY_STATE = 3, TALKING = 4, WRAP_UP_NOT_READY = 5,
			WRAP_UP_READY = 6;

	static final int RINGING = 1, CONNECTED = 2, HELD = 4, ENDED = 5;

	/** Failure codes: one the applet treats as a failed login, one it only reports. */
	static final int LOGIN_FAILED = 11, REFUSED = 40;

	class Session {
		final Socket socket;
		final ObjectOutputStream out;
		Agent agent;

		Session(Socket socket) throws Exception {
			this.socket = socket;
			out = new ObjectOutputStream(socket.getOutputStream());
			out.flush();
		}

		synchronized void send(int eventId, Arguments args) {
			try {
				out.writeObject(new Object[] { eventId, args });
				out.flush();
				out.reset();
			} catch (Exception e) {
				// the session is closing; its reader thread cleans up
			}
		}
	}

	class Agent {
		String id, password, firstName, lastName, supervisor, extension, instrument, uid;
		Object peripheral;
		List<String> groups, notReadyCodes, logoutCodes;
		Session session;
		int state = LOGGED_OUT, stateBeforeCall;
		long since, loginTime;
		boolean watching, agentStats, sgStats;
		Leg leg;
		/** Per direction (0 inbound, 1 outbound): calls, holds, talk and wrap-up milliseconds. */
		long[] calls = new long[2], holds = new long[2], talk = new long[2], wrapUp = new long[2];
		long ready, notReady;
		int direction;

		long elapsed(int inState) {
			return state == inState ? System.currentTimeMillis() - since : 0;
		}

		boolean loggedIn() {
			return state != LOGGED_OUT && session != null;
		}
	}

	class Leg {
		final String id = "call." + (++calls);
		Agent agent;
		Arguments data = new Arguments();
		int status = RINGING;
		boolean answered, outbound, assist;
		/** The other leg of a consultation: the consult call of a held call, or the held call. */
		Leg consult;
	}

	private final Map<String, Agent> agents = new TreeMap<String, Agent>();
	private final Map<String, String> groupNames = new HashMap<String, String>();
	private final Map<String, Leg> legs = new HashMap<String, Leg>();
	private final List<Session> sessions = new ArrayList<Session>();
	private final ServerSocket serverSocket;
	private int calls, dialedLists;

	public CtiOsServer(int port, String agentsFile) throws Exception {
		Properties p = new Properties();
		FileInputStream in = new FileInputStream(agentsFile);
		p.load(in);
		in.close();
		for (String name : p.stringPropertyNames()) {
			if (name.startsWith("group.")) {
				groupNames.put(name.substring(6), p.getProperty(name));
			} else if (name.startsWith("agent.") && name.endsWith(".password")) {
				Agent a = new Agent();
				a.id = name.substring(6, name.length() - 9);
				String prefix = "agent." + a.id + ".";
				a.password = p.getProperty(name);
				a.firstName = p.getProperty(prefix + "firstName");
				a.lastName = p.getProperty(prefix + "lastName");
				a.supervisor = p.getProperty(prefix + "supervisor");
				a.groups = list(p.getProperty(prefix + "groups"));
				a.notReadyCodes = list(p.getProperty(prefix + "notReadyCodes"));
				a.logoutCodes = list(p.getProperty(prefix + "logoutCodes"));
				agents.put(a.id, a);
			}
		}
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread(new Runnable() {
			public void run() {
				accept();
			}
		}, "accept");
		acceptor.setDaemon(true);
		acceptor.start();
		print("listening on 127.0.0.1:" + serverSocket.getLocalPort() + " with agents " + agents.keySet());
	}

	private static List<String> list(String value) {
		return value == null || value.trim().length() == 0 ? new ArrayList<String>()
				: Arrays.asList(value.trim().split("\\s*,\\s*"));
	}

	static void print(String line) {
		synchronized (System.out) {
			System.out.println(line);
		}
	}

	private void accept() {
		while (true) {
			try {
				final Socket socket = serverSocket.accept();
				final Session session = new Session(socket);
				synchronized (this) {
					sessions.add(session);
				}
				print("session opened");
				Thread reader = new Thread(new Runnable() {
					public void run() {
						read(session);
					}
				}, "session");
				reader.setDaemon(true);
				reader.start();
			} catch (Exception e) {
				return;
			}
		}
	}

	private void read(Session session) {
		try {
			ObjectInputStream in = new ObjectInputStream(session.socket.getInputStream());
			while (true) {
				Object[] request = (Object[]) in.readObject();
				handle(session, (String) request[0], (Arguments) request[1]);
			}
		} catch (Exception e) {
			closed(session);
		}
	}

	private synchronized void closed(Session session) {
		sessions.remove(session);
		Agent a = session.agent;
		if (a != null && a.session == session) {
			if (a.state != LOGGED_OUT) {
				logout(a);
			}
			a.session = null;
		}
		print("session closed" + (a != null ? ", agent " + a.id + " logged out" : ""));
	}

	synchronized void handle(Session s, String name, Arguments args) {
		print("request " + (s.agent != null ? s.agent.id : "-") + " " + name + " " + args);
		Agent a = s.agent;
		if ("SetAgent".equals(name)) {
			s.send(SET_AGENT_MODE, new Arguments());
		} else if ("Login".equals(name)) {
			login(s, args);
		} else if (a == null) {
			error(s, REFUSED, "Not logged in.");
		} else if ("SetAgentState".equals(name)) {
			setAgentState(s, args);
		} else if ("RequestAgentTeamList".equals(name)) {
			a.watching = true;
			for (Agent member : team(a)) {
				s.send(TEAM_MEMBER, agentArgs(member));
			}
		} else if (name.endsWith("AgentStatistics")) {
			a.agentStats = name.startsWith("Enable");
			if (a.agentStats) {
				s.send(AGENT_STATS, agentStats(a));
			}
		} else if (name.endsWith("SkillGroupStatistics")) {
			a.sgStats = name.startsWith("Enable");
			if (a.sgStats) {
				sendGroupStats(a);
			}
		} else if ("SendChatMessage".equals(name)) {
			Agent to = agents.get(args.GetValueString(569));
			if (to == null || !to.loggedIn()) {
				error(s, REFUSED, "Agent " + args.GetValueString(569) + " is not logged in.");
				return;
			}
			Arguments chat = new Arguments();
			chat.SetValue(570, args.GetValue(570));
			chat.SetValue(569, args.GetValue(569));
			chat.SetValue(636, args.GetValue(636));
			to.session.send(CHAT, chat);
		} else if ("RequestSupervisorAssist".equals(name)) {
			Agent supervisor = agents.get(a.supervisor);
			if (a.leg == null || a.leg.status != CONNECTED || supervisor == null || !supervisor.loggedIn()
					|| supervisor.leg != null) {
				error(s, REFUSED, "No call or no supervisor to assist.");
				return;
			}
			consult(a.leg, supervisor, true);
		} else {
			callRequest(s, a, name, args);
		}
	}

	private void login(Session s, Arguments args) {
		Agent a = agents.get(args.GetValueString(367));
		if (a == null || !a.password.equals(args.GetValueString(418))) {
			error(s, LOGIN_FAILED, "Invalid agent id or password.");
			return;
		}
		if (a.session != null && a.session != s && a.loggedIn()) {
			error(s, LOGIN_FAILED, "Agent " + a.id + " is logged in elsewhere.");
			return;
		}
		a.session = s;
		s.agent = a;
		a.extension = args.GetValueString(366);
		a.instrument = args.GetValueString(370);
		a.peripheral = args.GetValue(3);
		a.uid = "agent." + a.peripheral + "." + a.id;
		a.loginTime = System.currentTimeMillis();
		a.calls = new long[2];
		a.holds = new long[2];
		a.talk = new long[2];
		a.wrapUp = new long[2];
		a.ready = a.notReady = 0;
		a.state = NOT_READY_STATE;
		a.since = a.loginTime;
		for (Agent watcher : watchers(a)) {
			watcher.session.send(TEAM_MEMBER, agentArgs(a));
		}
		setState(a, NOT_READY_STATE);
	}

	private void setAgentState(Session s, Arguments args) {
		Agent target = args.IsValid(468) ? byUid(args.GetValueString(468)) : s.agent;
		Integer state = args.GetValueIntObj(10);
		if (target == null || state == null || state < LOGGED_OUT || state > READY_STATE) {
			error(s, REFUSED, "Invalid agent or state.");
			return;
		}
		List<String> codes = state == LOGGED_OUT ? target.logoutCodes : target.notReadyCodes;
		if (state != READY_STATE && !codes.isEmpty() && args.GetValueString(57) == null) {
			error(s, REFUSED, "A reason code is required for agent " + target.id + ".");
			return;
		}
		if (target.state == LOGGED_OUT) {
			return;
		}
		if (state == LOGGED_OUT) {
			logout(target);
		} else {
			setState(target, state);
		}
	}

	private void logout(Agent a) {
		if (a.leg != null) {
			endLeg(a.leg);
		}
		setState(a, LOGGED_OUT);
		a.watching = a.agentStats = a.sgStats = false;
	}

	private void callRequest(Session s, Agent a, String name, Arguments args) {
		Leg leg = legs.get(args.GetValueString(468));
		if (leg == null || leg.agent != a) {
			if (!"SetCallData".equals(name)) {
				error(s, REFUSED, "No such call " + args.GetValueString(468) + ".");
			}
			return;
		}
		if ("Answer".equals(name) && leg.status == RINGING) {
			answer(leg);
		} else if ("Hold".equals(name) && leg.status == CONNECTED) {
			leg.status = HELD;
			a.holds[a.direction]++;
			s.send(RTP_STOP, callArgs(leg));
			sendMask(a);
			statsChanged(a);
		} else if (("Retrieve".equals(name) || "Reconnect".equals(name)) && leg.status == HELD) {
			if (leg.consult != null) {
				endLeg(leg.consult);
			}
			leg.status = CONNECTED;
			leg.assist = false;
			s.send(RTP_START, callArgs(leg));
			sendMask(a);
		} else if ("ClearConnection".equals(name)) {
			endLeg(leg);
		} else if (name.startsWith("SingleStep") || "MakeConsultCall".equals(name)) {
			Agent to = byExtension(args.GetValueString(374));
			if (to == null || to.leg != null) {
				error(s, REFUSED, "No free agent at extension " + args.GetValueString(374) + ".");
				return;
			}
			if ("MakeConsultCall".equals(name)) {
				consult(leg, to, false);
				return;
			}
			ring(to, leg.data, leg.outbound);
			if ("SingleStepTransfer".equals(name)) {
				endLeg(leg);
			}
		} else if ("SetCallData".equals(name)) {
			outboundReply(leg, args.GetValueString("BAResponse"));
		} else {
			error(s, REFUSED, name + " is not possible now.");
		}
	}

	private void outboundReply(Leg leg, String reply) {
		if (reply == null) {
			return;
		}
		Arguments ecc = (Arguments) leg.data.GetValue("ecc");
		if ("Accept".equals(reply)) {
			if (leg.status == RINGING) {
				answer(leg);
			}
			String status = ecc == null ? null : ecc.GetValueString("BAStatus");
			if ("DO".equals(status) || "DB".equals(status)) {
				ecc.SetValue("BAStatus", "DO".equals(status) ? "CO" : "CB");
				Arguments update = callArgs(leg);
				update.SetValue("ecc", ecc);
				leg.agent.session.send(CALL_DATA, update);
				leg.agent.session.send(CURRENT_CALL, callArgs(leg));
			}
			return;
		}
		if (!Arrays.asList("Skip", "Skip-Close", "Reject", "Reject-Close").contains(reply)) {
			print("callback kept for " + leg.id + ": " + reply);
		}
		endLeg(leg);
	}

	private void consult(Leg held, Agent to, boolean assist) {
		held.status = HELD;
		held.assist = assist;
		held.agent.session.send(RTP_STOP, callArgs(held));
		sendMask(held.agent);
		held.consult = ring(to, held.data, held.outbound);
		held.consult.consult = held;
	}

	private Leg ring(Agent to, Arguments from, boolean outbound) {
		Leg leg = new Leg();
		leg.agent = to;
		leg.outbound = outbound;
		leg.data.Merge(from);
		leg.data.SetValue(374, to.extension);
		legs.put(leg.id, leg);
		to.leg = leg;
		to.stateBeforeCall = to.state;
		Arguments begin = callArgs(leg);
		begin.Merge(leg.data);
		to.session.send(CALL_BEGIN, begin);
		sendMask(to);
		print(leg.id + " rings at agent " + to.id);
		return leg;
	}

	private void answer(Leg leg) {
		Agent a = leg.agent;
		leg.status = CONNECTED;
		leg.answered = true;
		a.direction = leg.outbound ? 1 : 0;
		a.calls[a.direction]++;
		setState(a, TALKING);
		a.session.send(RTP_START, callArgs(leg));
	}

	private void endLeg(Leg leg) {
		Agent a = leg.agent;
		legs.remove(leg.id);
		a.leg = null;
		if (leg.consult != null) {
			leg.consult.consult = null;
		}
		leg.status = ENDED;
		a.session.send(CALL_END, callArgs(leg));
		print(leg.id + " ended at agent " + a.id);
		if (leg.answered) {
			a.session.send(RTP_STOP, callArgs(leg));
			setState(a, a.stateBeforeCall == READY_STATE ? WRAP_UP_READY : WRAP_UP_NOT_READY);
		} else {
			sendMask(a);
		}
	}

	private void setState(Agent a, int state) {
		long now = System.currentTimeMillis();
		a.ready += a.elapsed(READY_STATE);
		a.notReady += a.elapsed(NOT_READY_STATE);
		a.talk[a.direction] += a.elapsed(TALKING);
		a.wrapUp[a.direction] += a.elapsed(WRAP_UP_READY) + a.elapsed(WRAP_UP_NOT_READY);
		a.state = state;
		a.since = now;
		print("agent " + a.id + " state " + state);
		Arguments args = agentArgs(a);
		if (a.session != null) {
			a.session.send(AGENT_STATE, args);
			sendMask(a);
		}
		args.SetValue(471, true);
		Arguments mask = new Arguments();
		mask.SetValue(466, mask(a));
		mask.SetValue(471, true);
		for (Agent watcher : watchers(a)) {
			watcher.session.send(AGENT_STATE, args);
			watcher.session.send(BUTTON_MASK, mask);
		}
		statsChanged(a);
	}

	private long mask(Agent a) {
		Leg leg = a.leg;
		if (a.state == LOGGED_OUT) {
			return LOGIN;
		} else if (leg != null && leg.status == RINGING) {
			return ANSWER;
		} else if (leg != null && leg.status == HELD) {
			return leg.assist ? ASSIST_RETRIEVE : UNHOLD | RELEASE;
		} else if (leg != null) {
			return RELEASE | HOLD | TRANSFER | CONFERENCE | ASSIST;
		} else if (a.state == NOT_READY_STATE) {
			return READY | LOGOUT;
		} else if (a.state == READY_STATE) {
			return NOT_READY | LOGOUT;
		}
		return READY | NOT_READY;
	}

	private void sendMask(Agent a) {
		Arguments args = new Arguments();
		args.SetValue(466, mask(a));
		if (a.session != null) {
			a.session.send(BUTTON_MASK, args);
		}
	}

	private void statsChanged(Agent changed) {
		if (changed.loggedIn() && changed.agentStats) {
			changed.session.send(AGENT_STATS, agentStats(changed));
		}
		for (Agent a : agents.values()) {
			if (a.loggedIn() && a.sgStats && (a == changed || shareGroup(a, changed))) {
				sendGroupStats(a);
			}
		}
	}

	/** For each group of the agent its name, then its statistics. */
	private void sendGroupStats(Agent a) {
		for (String group : a.groups) {
			Arguments info = new Arguments();
			info.SetValue(25, Integer.valueOf(group));
			info.SetValue(557, groupNames.get(group));
			a.session.send(SKILL_INFO, info);
			Arguments stats = new Arguments();
			stats.SetValue(25, Integer.valueOf(group));
			stats.SetValue(484, groupStats(group));
			a.session.send(SG_STATS, stats);
		}
	}

	private static boolean shareGroup(Agent a, Agent b) {
		for (String group : a.groups) {
			if (b.groups.contains(group)) {
				return true;
			}
		}
		return false;
	}

	private Arguments agentStats(Agent a) {
		Arguments s = new Arguments();
		s.SetValue(125, seconds(a.ready + a.elapsed(READY_STATE)));
		s.SetValue(126, seconds(System.currentTimeMillis() - a.loginTime));
		s.SetValue(127, seconds(a.notReady + a.elapsed(NOT_READY_STATE)));
		for (int d = 0; d < 2; d++) {
			long talk = a.talk[d] + (a.direction == d ? a.elapsed(TALKING) : 0);
			long wrapUp = a.wrapUp[d]
					+ (a.direction == d ? a.elapsed(WRAP_UP_READY) + a.elapsed(WRAP_UP_NOT_READY) : 0);
			s.SetValue(d == 0 ? 133 : 128, (int) a.calls[d]);
			s.SetValue(d == 0 ? 134 : 129, seconds(talk));
			s.SetValue(d == 0 ? 135 : 130, seconds(talk + wrapUp));
			s.SetValue(d == 0 ? 136 : 131, (int) a.holds[d]);
		}
		s.SetValue(102, 0);
		s.SetValue(329, 0);
		Arguments event = new Arguments();
		event.SetValue(484, s);
		return event;
	}

	private static int seconds(long millis) {
		return (int) (millis / 1000);
	}

	private Arguments groupStats(String group) {
		int[] counts = new int[7];
		for (Agent a : agents.values()) {
			if (!a.loggedIn() || !a.groups.contains(group)) {
				continue;
			}
			counts[0]++;
			counts[1] += a.state == NOT_READY_STATE ? 1 : 0;
			counts[2] += a.state == READY_STATE ? 1 : 0;
			counts[3] += a.state == TALKING && a.direction == 0 ? 1 : 0;
			counts[4] += a.state == TALKING && a.direction == 1 ? 1 : 0;
			counts[5] += a.leg != null && a.leg.status == HELD ? 1 : 0;
			counts[6] += (int) a.calls[0];
		}
		int[] keys = { 181, 183, 184, 185, 186, 192, 133 };
		Arguments s = new Arguments();
		for (int i = 0; i < keys.length; i++) {
			s.SetValue(keys[i], counts[i]);
		}
		for (int zero : new int[] { 102, 103, 329, 333 }) {
			s.SetValue(zero, 0);
		}
		return s;
	}

	private Arguments agentArgs(Agent a) {
		Arguments args = new Arguments();
		args.SetValue(367, a.id);
		args.SetValue(468, a.uid);
		args.SetValue(10, a.state);
		args.SetValue(41, seconds(System.currentTimeMillis() - a.since));
		args.SetValue(366, a.extension);
		args.SetValue(370, a.instrument);
		args.SetValue(3, a.peripheral);
		args.SetValue("AgentFirstName", a.firstName);
		args.SetValue("AgentLastName", a.lastName);
		args.SetValue("SupervisorID", a.supervisor);
		args.SetValue(588, !a.notReadyCodes.isEmpty());
		args.SetValue(589, !a.logoutCodes.isEmpty());
		args.SetValue(566, codes(a.notReadyCodes));
		args.SetValue(567, codes(a.logoutCodes));
		return args;
	}

	private static Arguments codes(List<String> codes) {
		Arguments args = new Arguments();
		for (int i = 0; i < codes.size(); i++) {
			args.SetValue(String.valueOf(i + 1), codes.get(i));
		}
		return args;
	}

	private static Arguments callArgs(Leg leg) {
		Arguments args = new Arguments();
		args.SetValue(468, leg.id);
		args.SetValue("CallStatus", leg.status);
		return args;
	}

	private void error(Session s, int code, String text) {
		Arguments args = new Arguments();
		args.SetValue(554, text);
		args.SetValue(55, code);
		s.send(FAILURE, args);
		print("error " + code + ": " + text);
	}

	private List<Agent> team(Agent supervisor) {
		List<Agent> team = new ArrayList<Agent>();
		for (Agent a : agents.values()) {
			if (a != supervisor && a.loggedIn() && supervisor.id.equals(a.supervisor)) {
				team.add(a);
			}
		}
		return team;
	}

	private List<Agent> watchers(Agent member) {
		List<Agent> watchers = new ArrayList<Agent>();
		Agent supervisor = member.supervisor == null ? null : agents.get(member.supervisor);
		if (supervisor != null && supervisor != member && supervisor.watching && supervisor.loggedIn()) {
			watchers.add(supervisor);
		}
		return watchers;
	}

	private Agent byUid(String uid) {
		for (Agent a : agents.values()) {
			if (uid.equals(a.uid)) {
				return a;
			}
		}
		return null;
	}

	private Agent byExtension(String extension) {
		for (Agent a : agents.values()) {
			if (a.loggedIn() && extension != null && extension.equals(a.extension)) {
				return a;
			}
		}
		return null;
	}

	/** One console line: call, preview, reset or quit. */
	synchronized void command(String line) {
		String[] w = line.trim().split("\\s+");
		Agent a = w.length > 1 ? agents.get(w[1]) : null;
		if ("quit".equals(w[0])) {
			quit();
		} else if (a == null || !a.loggedIn() || (!"reset".equals(w[0]) && a.leg != null)) {
			print("usage: call <agent> <ani> [var1 ... var10] | preview <agent> <BAStatus> <contact> [campaign]"
					+ " | reset <agent> | quit  (the agent must be logged in and free)");
		} else if ("call".equals(w[0]) && w.length > 2) {
			Arguments data = new Arguments();
			data.SetValue(371, w[2]);
			for (int i = 3; i < w.length && i < 13; i++) {
				data.SetValue(373 + i, w[i]);
			}
			ring(a, data, false);
		} else if ("preview".equals(w[0]) && w.length > 3) {
			Arguments data = new Arguments();
			data.SetValue(371, w[3]);
			Leg leg = ring(a, data, true);
			Arguments ecc = new Arguments();
			ecc.SetValue("BAStatus", w[2]);
			ecc.SetValue("BADialedListID", String.valueOf(++dialedLists));
			ecc.SetValue("BACampaign", w.length > 4 ? w[4] : "");
			Arguments update = callArgs(leg);
			update.SetValue("ecc", ecc);
			leg.data.SetValue("ecc", ecc);
			a.session.send(CALL_DATA, update);
		} else if ("reset".equals(w[0])) {
			logout(a);
			a.session.send(RESET, new Arguments());
		} else {
			command("help");
		}
	}

	private void quit() {
		try {
			serverSocket.close();
			for (Session s : new ArrayList<Session>(sessions)) {
				s.socket.close();
			}
		} catch (Exception e) {
			// closing anyway
		}
		print("quit");
	}

	public static void main(String[] args) throws Exception {
		CtiOsServer server = new CtiOsServer(Integer.parseInt(args[0]), args[1]);
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = console.readLine()) != null && !"quit".equals(line.trim())) {
			if (line.trim().length() > 0) {
				server.command(line);
			}
		}
		server.command("quit");
		Thread.sleep(500);
		System.exit(0);
	}
}
