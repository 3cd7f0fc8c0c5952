/*
 * Wraps one CTI OS session for an agent desktop. connectCtiSession opens the session and registers
 * an EventSink. login only stores the login arguments and attaches a new Agent; the Login request
 * itself is sent from the sink when the mode event arrives. Public methods turn UI actions into
 * requests on the current agent or current call: state changes, answer, hold, transfer,
 * conference, outbound preview responses, chat and statistics. The sink turns server events back
 * into AppEventMonitor notifications and keeps state the UI reads back, such as the decoded
 * ButtonState, the current call's variables and the outbound accept and direct-preview flags. The
 * connected and loggedIn flags are written only by sink callbacks and by disconnect, and most
 * call-control methods quietly return until both are true.
 */
package com.privevel.agent.cti;

import com.cisco.cti.ctios.cil.Agent;
import com.cisco.cti.ctios.cil.Arguments;
import com.cisco.cti.ctios.cil.Call;
import com.cisco.cti.ctios.cil.CtiOsSession;
import com.cisco.cti.ctios.cil.CtiOs_EnumStrings;
import com.cisco.cti.ctios.cil.CtiOs_Enums;
import com.cisco.cti.ctios.cil.IGenericEvents;
import com.cisco.cti.ctios.util.CtiOsException;
import com.cisco.cti.ctios.util.CtiOs_IKeywordIDs;
import com.privevel.cti.exceptions.NoServerConnectionException;
import com.privevel.cti.exceptions.UserNotLoggedInException;
import com.privevel.cti.pojo.ButtonState;
import com.privevel.cti.pojo.ChatMessage;
import com.privevel.cti.pojo.CiscoAgent;
import com.privevel.cti.pojo.CtiOsDetails;
import com.privevel.cti.pojo.IAgentPOJO;
import com.privevel.cti.pojo.KeyValue;
import com.privevel.cti.pojo.OutBoundCall;
import com.privevel.cti.utils.AppEventMonitor;
import com.privevel.cti.utils.CtiOsUtil;
import com.privevel.cti.utils.IAgentConstants;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * 1) Connect to ctios
 * 2) loginin as an agent
 * 3) Set the state of aagent
 */
public class AgentCtiHandler implements CtiOs_IKeywordIDs, CtiOs_Enums.CilError, CtiOs_Enums.EventID,
		CtiOs_Enums.CallConnectionStatus, CtiOs_Enums.AgentState, CtiOs_Enums.ButtonEnablement,
		CtiOs_Enums.SubscriberList, IAgentConstants {

	private static Logger log = Logger.getLogger(AgentCtiHandler.class);

	/**
	 * Monitor object shared by connectCtiSession and EventSink.onConnection, so the "already
	 * connected" check and the setting of connected do not interleave.
	 */
	private String JUST_FOR_LOCK = "";

	/**
	 * Created lazily by connectCtiSession together with its EventSink, and set back to null by
	 * disconnect so that the next connect builds both again.
	 */
	private CtiOsSession ctiOsSession;
	/**
	 * Agent built by login and used by every agent-level request; disconnect nulls it, and most
	 * methods that use it do not check for null first.
	 */
	private Agent currentAgent;
	/**
	 * Dialed list id read from the ecc call data by the accept, skip and reject responses;
	 * outboundCallBack does not update it.
	 */
	private String lastOutboundCallResponseRcvd;
	/**
	 * Snapshot of the logged-in agent, filled by onSetAgentModeEvent after a successful Login;
	 * agentStateEvent and sendChatMessage read its agent id, so they depend on login having
	 * completed.
	 */
	private CiscoAgent ciscoCurrentAgent;
	/**
	 * Set true only by EventSink.onConnection, not by Connect returning, so login must wait for
	 * that event.
	 */
	private boolean connected;
	/**
	 * Both statistics handlers are built once in the constructor and survive disconnects and
	 * reconnects.
	 */
	private AgentStatsHandler agentStatsHandler;
	private SGStatsHandler sgStatsHandler;
	/**
	 * Rebuilt by populateCallVariables on every call begin; ANI and dialed number are always
	 * added, while call variables 1 to 10 are added only when present.
	 */
	private ArrayList<IAgentPOJO> callVariables;
	/**
	 * Positional view of the same values: slots 1 to 10 hold call variables 1 to 10, slot 11 the
	 * ANI and slot 12 the dialed number, so slots 0 and 13 stay null.
	 */
	private String[] callVariablesArray;
	private EventSink eventSink;
	/**
	 * One shared instance, rewritten in place by onButtonMaskChange and disabled in full by
	 * disconnect and onConnectionClosed; getButtonState hands out this same object.
	 */
	private ButtonState buttonState = new ButtonState();

	/**
	 * Set only from session events, never by login() itself; cleared by them and by disconnect().
	 */
	private boolean loggedIn;
	/**
	 * Set by errorMessage when a login failure is reported and cleared just before Login is sent,
	 * so onSetAgentModeEvent can tell a registered request from a failed one.
	 */
	private boolean loggedFailureErrorReceived;

	/**
	 * Set true when a DO or DB outbound update arrives and cleared at call end for a CO or CB
	 * call; onCurrentCallChanged uses it to offer a callback button.
	 */
	private boolean isDirectPreviewCall = false;
	/**
	 * Set by outboundAccept and cleared in onCallEnd; while true, further AB or AO updates do not
	 * raise the callback preview again.
	 */
	private boolean isAcceptClicked = false;

	/**
	 * Set by retreiveAgentsList and cleared by both logout methods; when true, agentStateEvent
	 * forwards state changes of other team members.
	 */
	protected boolean isSupervisor = false;
	/**
	 * Filled by login and reused unchanged when onSetAgentModeEvent calls Login, so the values
	 * from the most recent login call are the ones sent.
	 */
	private Arguments loginArguments = new Arguments();

	private CtiOsDetails ctiOsDetails;

	/**
	 * Only stores the details; no connection is attempted until init.
	 */
	public AgentCtiHandler(CtiOsDetails ctiOsDetails) {
		this.ctiOsDetails = ctiOsDetails;
		this.agentStatsHandler = new AgentStatsHandler();
		this.sgStatsHandler = new SGStatsHandler();
	}

	/**
	 * Disables all buttons, drops the agent and notifies the UI before any session check, so the
	 * UI is reset even when no session was ever created.
	 */
	public void disconnect() {
		buttonState.setAllDisabled();
		currentAgent = null;
		AppEventMonitor.getInstance().fireButtonMaskChangeEvent();

		if (ctiOsSession == null) {
			return;
		}
		// A return value other than 1 is only logged; the listener and flags below are still
		// cleared.
		int retVal = ctiOsSession.Disconnect(new Arguments());

		if (retVal != 1) {
			log.warn("Dis Connection Failed");
		}
		// Dropping the session lets the next connect create a fresh session and listener. A close
		// event that comes after the listener is removed is not heard, so the flags are reset here.
		if (ctiOsSession != null && eventSink != null) {
			log.info("Doing a session disconnect.");
			ctiOsSession.RemoveEventListener(eventSink, 0);
			ctiOsSession = null;
			connected = false;
			loggedIn = false;
		}

	}

	/**
	 * Requires a connection that onConnection has already confirmed. It does not send Login: it
	 * records the values in loginArguments and attaches a fresh Agent to the session, and the
	 * server's mode event then triggers Login in onSetAgentModeEvent.
	 */
	public void login(String agentId, String extn, String instruement, String pwd, int peripheralId)
			throws NoServerConnectionException, CtiOsException {
		if (!connected) {
			throw new NoServerConnectionException();
		}

		loginArguments.SetValue(367, agentId);
		loginArguments.SetValue(366, extn);
		loginArguments.SetValue(370, instruement);
		loginArguments.SetValue(418, pwd);
		loginArguments.SetValue(3, peripheralId);

		// Fixed value that goes out with every login request along with the caller's values.
		loginArguments.SetValue(578, 1);
		currentAgent = new Agent(ctiOsSession, loginArguments);
		ctiOsSession.SetAgent(currentAgent);
	}

	/**
	 * Single entry point for connecting; it may be called again after disconnect, because
	 * connectCtiSession recreates the session when it is null.
	 */
	public void init() {
		connectCtiSession();
	}

	/**
	 * Returns at once when already connected. Otherwise it creates the session and sink if needed,
	 * builds the side A and side B connection arguments from ctiOsDetails, and calls Connect while
	 * holding the lock. Success is only known when onConnection fires later.
	 */
	private void connectCtiSession() {
		int retVal = 1;
		synchronized (JUST_FOR_LOCK) {
			if (connected) {
				return;
			}

			if (null == ctiOsSession) {
				ctiOsSession = new CtiOsSession();
				eventSink = new EventSink();
				ctiOsSession.AddEventListener(eventSink, 0);
			}
			if (null == ctiOsSession) {
				log.warn("Failed to create session object");
				return;
			}

			Arguments rArgSessionConn = new Arguments();

			// primary (side A) and secondary (side B) server addresses and ports
			rArgSessionConn.SetValue(529, ctiOsDetails.getCtiOSIpSideA());
			rArgSessionConn.SetValue(531, ctiOsDetails.getCtiOSPortSideA());
			rArgSessionConn.SetValue(530, ctiOsDetails.getCtiOSIpSideB());
			rArgSessionConn.SetValue(532, ctiOsDetails.getCtiOSPortSideB());
			// The heartbeat is turned into a string before it is sent, unlike the port values.
			rArgSessionConn.SetValue(533, ctiOsDetails.getHeartBeat() + "");

			retVal = ctiOsSession.Connect(rArgSessionConn);
		}

		if (retVal != 1) {
			log.warn("Connection Failed");
		}
		log.debug("Connecting...");
	}

	/**
	 * Splits a count of seconds into days, hours, minutes and seconds. For example 93784 gives 4
	 * s, 1563 min, then 3 min, 26 h, then 2 h and 1 day, printed as "01d 02:03:04". 3661 has no
	 * days and prints "01:01:01".
	 */
	private String getFormattedTime(long tInState) {

		if (tInState == 0) {
			return "00:00:00";
		}

		long n;
		long seconds = tInState % 60;
		n = tInState / 60;
		long minutes = n % 60;
		n = n / 60;
		long hours = n % 24;
		n = n / 24;
		long days = n;

		Object[] timeArgs = { days, hours, minutes, seconds };
		MessageFormat tformatter = null;

		if (days > 0)
			tformatter = new MessageFormat("{0,number,00}d {1,number,00}:{2,number,00}:{3,number,00}");
		else
			tformatter = new MessageFormat("{1,number,00}:{2,number,00}:{3,number,00}");

		return (tformatter.format(timeArgs));

	}

	/**
	 * Copies the agent's properties into a CiscoAgent for the UI. If a RuntimeException is thrown
	 * partway through, its stack trace is printed and the partly filled object is still returned.
	 */
	private CiscoAgent populateAgent(Agent args) {
		log.debug("Populating this agent " + args.DumpProperties());

		CiscoAgent ca = null;
		try {
			ca = new CiscoAgent();

			ca.setAgentExtension(args.GetValueString("AgentExtension"));
			ca.setAgentID(args.GetValueString("AgentID"));
			ca.setAgentInstrument(args.GetValueString("AgentInstrument"));
			ca.setAgentState(CtiOsUtil.agentStateToString(args.GetValueIntObj(10)));
			ca.setAgentStateInt(args.GetValueIntObj(10));
			ca.setPeripheralID(args.GetValueString("PeripheralID"));
			ca.setUniqueObjectID(args.GetValueString(468));

			// Appending "" turns a missing value into the text "null", which the next check maps
			// to zero seconds instead of letting Long.parseLong throw.
			String time = (args.GetValueString(41) + "").trim();

			if (!("null".equalsIgnoreCase(time))) {

				ca.setTimeEnteredInState(Long.parseLong(time));
			} else {
				log.debug("Got Current State Time as Null sending time as Zero");
				ca.setTimeEnteredInState(0L);
			}
			// The duration text is built from the same seconds value, so a missing time shows as
			// "00:00:00".
			ca.setStateDuration(getFormattedTime(ca.getTimeEnteredInState()));

			ca.setSupervisorID(args.GetValueString("SupervisorID"));
			ca.setName(args.GetValueString("AgentFirstName") + " " + args.GetValueString("AgentLastName"));
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

		log.debug("Got the agent " + ca);
		return ca;
	}

	public ButtonState getButtonState() {
		return buttonState;
	}

	/**
	 * Throws, instead of returning quietly, when there is no connection or no login. It marks this
	 * handler as a supervisor before the request, so later state events for other agents are
	 * forwarded.
	 */
	public void retreiveAgentsList() throws NoServerConnectionException, UserNotLoggedInException {
		if (!connected) {
			throw new NoServerConnectionException();
		}
		if (!loggedIn) {
			throw new UserNotLoggedInException("Before calling 'fireAgentsTeamListRequest()', user needs to be logged in(call 'login()'). ");
		}
		isSupervisor = true;
		currentAgent.RequestAgentTeamList(new Arguments());
	}

	/**
	 * Looks the target agent up in the session by its unique object id; an unknown id is logged
	 * and reported to the UI as an error with codes 0, 0.
	 */
	public void forceReadyOnAgent(String agentUniqueId) {
		Agent agent = (Agent) ctiOsSession.GetObjectFromObjectID(agentUniqueId);

		if (agent == null) {
			log.error("Unable to change state for " + agentUniqueId + ". Couldnt retreive him from cti os session.");
			AppEventMonitor.getInstance().fireErrorMessageEvent(0, 0, "Unable to change state for " + agentUniqueId);
			return;
		}

		Arguments rReqArgs = new Arguments();
		// Sends the same state value that makeReady uses.
		rReqArgs.SetValue(10, 3);
		agent.SetAgentState(rReqArgs);
	}

	/**
	 * Whether a reason code is attached is decided by the flag read from currentAgent, the
	 * logged-in user, not from the target agent.
	 */
	public void forceNotReadyOnAgent(String agentUniqueId) {
		Agent agent = (Agent) ctiOsSession.GetObjectFromObjectID(agentUniqueId);

		if (agent == null) {
			log.error("Unable to change state for " + agentUniqueId + ". Couldnt retreive him from cti os session.");
			AppEventMonitor.getInstance().fireErrorMessageEvent(0, 0, "Unable to change state for " + agentUniqueId);
			return;
		}
		// GetValueBoolObj returns a Boolean object, so unboxing it here throws if the value is
		// absent.
		Boolean BRequired = currentAgent.GetValueBoolObj(588);
		boolean notReadyReasonRequired = BRequired.booleanValue();
		log.debug("notReadyReasonRequired " + notReadyReasonRequired);

		Arguments rReqArgs = new Arguments();
		if (notReadyReasonRequired == true) {
			log.debug("Setting the reason code as 1234");
			rReqArgs.SetValue(57, "1");
		}

		rReqArgs.SetValue(10, 2);
		agent.SetAgentState(rReqArgs);
	}

	/**
	 * An agent whose state equals the value makeReady sends is first moved with
	 * forceNotReadyOnAgent, and the logout follows 1500 ms later; any other agent is logged out at
	 * once.
	 */
	public void forceLogoutOnAgent(String agentUniqueId) {
		final Agent agent = (Agent) ctiOsSession.GetObjectFromObjectID(agentUniqueId);

		if (agent == null) {
			log.error("Unable to change state for " + agentUniqueId + ". Couldnt retreive him from cti os session.");
			AppEventMonitor.getInstance().fireErrorMessageEvent(0, 0, "Unable to change state for " + agentUniqueId);
			return;
		}

		// a ready agent is first put into not ready, then logged out a bit later
		if (agent.GetAgentState() == 3) {
			forceNotReadyOnAgent(agentUniqueId);

			// The delayed step runs on its own thread, so the 1500 ms sleep does not hold the
			// Swing event thread; an interrupt only cuts the wait short.
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {

					}
					completeForceLogout(agent);
				}
			}).start();

			return;
		}
		completeForceLogout(agent);
	}

	/**
	 * Like forceNotReadyOnAgent, it attaches reason code "1" when the logged-in agent's flag 589
	 * is set, then sends the same state value that logout uses.
	 */
	private void completeForceLogout(Agent agent) {
		Arguments rReqArgs = new Arguments();

		Boolean BRequired = currentAgent.GetValueBoolObj(589);
		boolean logoutReasonRequired = BRequired.booleanValue();
		log.debug("logoutReasonRequired " + logoutReasonRequired);
		if (logoutReasonRequired == true) {
			log.debug("Setting the reason code as 1234");
			rReqArgs.SetValue(57, "1");
		}

		rReqArgs.SetValue(10, 1);
		agent.SetAgentState(rReqArgs);
	}

	private void monitoredTeamMember(Arguments args) {
		log.debug("monitoredTeamMember:" + args);
	}

	/**
	 * Skips the event when it describes the logged-in agent itself; otherwise it resolves the
	 * member from the session and sends its XML to the UI as a new team member.
	 */
	private void processNewAgentTeamMember(Arguments args) {

		if (currentAgent.GetValueString("AgentID") != null) {
			if (currentAgent.GetValueString("AgentID").equals(
					args.GetValueString("AgentID"))) {
				return;
			}
		}

		Agent agent = (Agent) ctiOsSession.GetObjectFromObjectID(args.GetValueString("UniqueObjectID"));

		if (agent != null) {
			CiscoAgent ca = populateAgent(agent);

			AppEventMonitor.getInstance().fireGeneralMessageEvent(SPVSR_NEW_TEAM_MEMBER, ca.getXML());

			log.debug("Agent to be fired");

		}

	}

	/**
	 * Like the other call controls below, it does nothing unless connected and logged in, and acts
	 * only on the session's current call, which onCallBegin and onCurrentCallChanged keep up to
	 * date.
	 */
	public void answerCall() {
		if (!connected) {
			return;
		}

		if (!loggedIn) {
			return;
		}

		Call rCall = ctiOsSession.GetCurrentCall();

		if (rCall != null) {
			log.debug("Requesting Call Answer for: " + rCall.GetValueString(468));

			rCall.Answer(new Arguments());
			log.debug("Answer call event fired.");
		}

	}

	/**
	 * Called from onCallBegin after the current call is set. The list is always replaced, even
	 * with no session; the array is replaced only when a session exists, and stays all null when
	 * there is no current call.
	 */
	private void populateCallVariables() {
		callVariables = new ArrayList<IAgentPOJO>();
		if (ctiOsSession == null) {
			return;
		}
		String variable;

		// Call variables 1 to 10, then ANI (caller) and dialed number (callee)

		callVariablesArray = new String[14];
		// Starts at 1, so slot 0 of the array is never written.
		int index = 1;

		Call rCall = ctiOsSession.GetCurrentCall();
		if (rCall != null) {
			Arguments rCallDataArgs = rCall.GetCallData();
			Arguments rCallContextArgs = rCall.GetCallContext();

			variable = rCallDataArgs.GetValueString(376);
			callVariablesArray[index++] = variable;
			if (variable != null) {
				KeyValue kv = new KeyValue(CallVariable1, variable);
				callVariables.add(kv);
			}

			variable = rCallDataArgs.GetValueString(377);
			callVariablesArray[index++] = variable;
			if (variable != null) {
				KeyValue kv = new KeyValue(CallVariable2, variable);
				callVariables.add(kv);
			}

			variable = rCallDataArgs.GetValueString(378);

			callVariablesArray[index++] = variable;
			if (variable != null) {
				KeyValue kv = new KeyValue(CallVariable3, variable);
				callVariables.add(kv);
			}

			variable = rCallDataArgs.GetValueString(379);

			callVariablesArray[index++] = variable;
			if (variable != null) {
				KeyValue kv = new KeyValue(CallVariable4, variable);
				callVariables.add(kv);
			}

			variable = rCallDataArgs.GetValueString(380);
			callVariablesArray[index++] = variable;
			if (variable != null) {
				KeyValue kv = new KeyValue(CallVariable5, variable);
				callVariables.add(kv);
			}

			variable = rCallDataArgs.GetValueString(381);
			callVariablesArray[index++] = variable;
			if (variable != null) {
				KeyValue kv = new KeyValue(CallVariable6, variable);
				callVariables.add(kv);
			}

			variable = rCallDataArgs.GetValueString(382);
			callVariablesArray[index++] = variable;
			if (variable != null) {
				KeyValue kv = new KeyValue(CallVariable7, variable);
				callVariables.add(kv);
			}

			variable = rCallDataArgs.GetValueString(383);
			callVariablesArray[index++] = variable;
			if (variable != null) {
				KeyValue kv = new KeyValue(CallVariable8, variable);
				callVariables.add(kv);
			}

			variable = rCallDataArgs.GetValueString(384);
			callVariablesArray[index++] = variable;
			if (variable != null) {
				KeyValue kv = new KeyValue(CallVariable9, variable);
				callVariables.add(kv);
			}

			variable = rCallDataArgs.GetValueString(385);
			callVariablesArray[index++] = variable;
			if (variable != null) {
				KeyValue kv = new KeyValue(CallVariable10, variable);
				callVariables.add(kv);
			}

			// ANI
			variable = rCallContextArgs.GetValueString(371);
			callVariablesArray[index++] = variable;
			KeyValue kv = new KeyValue(CallVariableANI, variable);
			callVariables.add(kv);

			// dialed number

			variable = rCallContextArgs.GetValueString(374);
			callVariablesArray[index++] = variable;
			kv = new KeyValue(CallVariableDN, variable);
			callVariables.add(kv);
		}

	}

	public void releaseCall() {
		if (!connected) {
			return;
		}

		if (!loggedIn) {
			return;
		}

		Call rCall = ctiOsSession.GetCurrentCall();
		if (rCall != null) {
			log.debug("Requesting Call release for: " + rCall.GetValueString(468));
			rCall.ClearConnection(new Arguments());
		}

	}

	public void retreiveCall() {
		if (!connected) {
			return;
		}

		if (!loggedIn) {
			return;
		}

		Call rCall = ctiOsSession.GetCurrentCall();
		if (rCall != null) {
			log.debug("Requesting Call Answer for: " + rCall.GetValueString(468));
			rCall.Retrieve(new Arguments());
		}

	}

	public void reconnectCall() {
		if (!connected) {
			return;
		}

		if (!loggedIn) {
			return;
		}

		Call rCall = ctiOsSession.GetCurrentCall();
		if (rCall != null) {
			log.debug("Requesting Call Reconnect after Assist: " + rCall.GetValueString(468));
			rCall.Reconnect(new Arguments());
		}

	}

	public void holdCall() {
		if (!connected) {
			return;
		}

		if (!loggedIn) {
			return;
		}

		Call rCall = ctiOsSession.GetCurrentCall();
		if (rCall != null) {
			log.debug("Requesting Call Answer for: " + rCall.GetValueString(468));
			rCall.Hold(new Arguments());
		}

	}

	/**
	 * Writes "Accept" into the BAResponse entry of the current call's ecc data and sends the whole
	 * ecc set back. It also sets isAcceptClicked, which stops repeated AB or AO previews until the
	 * call ends. It assumes a current call with ecc data exists.
	 */
	public void outboundAccept() {
		if (!connected) {
			return;
		}

		if (!loggedIn) {
			return;
		}

		isAcceptClicked = true;

		// Outbound call set data

		Arguments rArguments = ctiOsSession.GetCurrentCall().GetCallData();
		Arguments eccVariables = (Arguments) rArguments.GetValueArray("ecc");
		eccVariables.SetValue("BAResponse", "Accept");
		ctiOsSession.GetCurrentCall().SetCallData(eccVariables);
		lastOutboundCallResponseRcvd = eccVariables.GetValueString("BADialedListID");

		log.debug("lastOutboundCallResponseRcvd:" + lastOutboundCallResponseRcvd);

	}

	/**
	 * Same flow as outboundAccept with the response "Skip", but it leaves isAcceptClicked
	 * unchanged.
	 */
	public void outboundSkip() {
		if (!connected) {
			return;
		}

		if (!loggedIn) {
			return;
		}

		// Outbound call set data

		Arguments rArguments = ctiOsSession.GetCurrentCall().GetCallData();
		Arguments eccVariables = (Arguments) rArguments.GetValueArray("ecc");
		eccVariables.SetValue("BAResponse", "Skip");
		ctiOsSession.GetCurrentCall().SetCallData(eccVariables);
		lastOutboundCallResponseRcvd = eccVariables.GetValueString("BADialedListID");

		log.debug("lastOutboundCallResponseRcvd:" + lastOutboundCallResponseRcvd);
	}

	/**
	 * Same flow as outboundSkip with the response "Skip-Close".
	 */
	public void outboundSkipClose() {
		if (!connected) {
			return;
		}

		if (!loggedIn) {
			return;
		}

		// Outbound call set data

		Arguments rArguments = ctiOsSession.GetCurrentCall().GetCallData();
		Arguments eccVariables = (Arguments) rArguments.GetValueArray("ecc");
		eccVariables.SetValue("BAResponse", "Skip-Close");
		ctiOsSession.GetCurrentCall().SetCallData(eccVariables);
		lastOutboundCallResponseRcvd = eccVariables.GetValueString("BADialedListID");

		log.debug("lastOutboundCallResponseRcvd:" + lastOutboundCallResponseRcvd);

	}

	/**
	 * Sends the caller's text as the BAResponse unchanged. Unlike the other responses it is
	 * synchronized and does not record the dialed list id.
	 */
	public synchronized void outboundCallBack(String callbackString) {
		log.debug("outboundCallBack '" + callbackString + "'");
		if (!connected) {
			return;
		}

		if (!loggedIn) {
			return;
		}

		Arguments rArguments = ctiOsSession.GetCurrentCall().GetCallData();
		Arguments eccVariables = (Arguments) rArguments.GetValueArray("ecc");
		eccVariables.SetValue("BAResponse", callbackString);

		ctiOsSession.GetCurrentCall().SetCallData(eccVariables);

		log.debug("Outbound call back set");

	}

	/**
	 * Same flow as outboundSkip with the response "Reject".
	 */
	public void outboundReject() {
		if (!connected) {
			return;
		}

		if (!loggedIn) {
			return;
		}

		// Outbound call set data

		Arguments rArguments = ctiOsSession.GetCurrentCall().GetCallData();
		Arguments eccVariables = (Arguments) rArguments.GetValueArray("ecc");
		eccVariables.SetValue("BAResponse", "Reject");
		ctiOsSession.GetCurrentCall().SetCallData(eccVariables);
		lastOutboundCallResponseRcvd = eccVariables.GetValueString("BADialedListID");

		log.debug("lastOutboundCallResponseRcvd:" + lastOutboundCallResponseRcvd);
	}

	/**
	 * Same flow as outboundSkip with the response "Reject-Close".
	 */
	public void outboundRejectClose() {
		if (!connected) {
			return;
		}

		if (!loggedIn) {
			return;
		}

		// Outbound call set data

		Arguments rArguments = ctiOsSession.GetCurrentCall().GetCallData();
		Arguments eccVariables = (Arguments) rArguments.GetValueArray("ecc");
		eccVariables.SetValue("BAResponse", "Reject-Close");
		ctiOsSession.GetCurrentCall().SetCallData(eccVariables);
		lastOutboundCallResponseRcvd = eccVariables.GetValueString("BADialedListID");

		log.debug("lastOutboundCallResponseRcvd:" + lastOutboundCallResponseRcvd);

	}

	/**
	 * The number is trimmed before the blank check, so a number made only of spaces is rejected
	 * and logged at debug level.
	 */
	public void ssTransfer(String number) {
		if (!connected) {
			return;
		}

		if (!loggedIn) {
			return;
		}

		if (number == null || number.trim().length() == 0) {
			log.debug("Must fill in phone number field for transfer");
			return;
		}

		Call rCall;

		rCall = ctiOsSession.GetCurrentCall();

		if (rCall != null) {
			log.debug("Requesting Single Step Transfer");

			Arguments rArgTransfer = new Arguments();
			rArgTransfer.SetValue(374, number);

			rCall.SingleStepTransfer(rArgTransfer);
		}
	}

	/**
	 * Places a consult call to the number; the value under key 69 (1 here, 2 in ccConference) is
	 * the only difference between the two consult requests.
	 */
	public void ccTransfer(String number) {
		if (!connected) {
			return;
		}

		if (!loggedIn) {
			return;
		}

		if (number == null || number.trim().length() == 0) {
			log.debug("Must fill in phone number field for transfer");
			return;
		}

		Call rCall;

		rCall = ctiOsSession.GetCurrentCall();

		if (rCall != null) {
			log.debug("Requesting CC Transfer for: " + rCall.GetValueString(468));
			Arguments rArgTransfer = new Arguments();
			rArgTransfer.SetValue(374, number);
			rArgTransfer.SetValue(69, 1);
			rCall.MakeConsultCall(rArgTransfer);
		}
	}

	/**
	 * Make ready
	 */
	public void makeReady() {
		// No connection or login check is made; currentAgent must already be set.
		Arguments rReqArgs = new Arguments();
		rReqArgs.SetValue(10, 3);
		currentAgent.SetAgentState(rReqArgs);
	}

	/**
	 * Make not ready
	 */
	public void makeNotReady() {
		Arguments rReqArgs = new Arguments();
		rReqArgs.SetValue(10, 2);
		currentAgent.SetAgentState(rReqArgs);
	}

	/**
	 * Same state as makeNotReady, with the caller's reason code sent under the same key that
	 * forceNotReadyOnAgent uses.
	 */
	public void makeNotReady(String code) {
		Arguments rReqArgs = new Arguments();
		rReqArgs.SetValue(10, 2);

		rReqArgs.SetValue(57, code);

		currentAgent.SetAgentState(rReqArgs);
	}

	/**
	 * The source id comes from ciscoCurrentAgent, so this needs a completed login.
	 */
	public void sendChatMessage(ChatMessage chatMessage) {
		Arguments rReqArgs = new Arguments();
		rReqArgs.SetValue(636, chatMessage.getMessage());
		rReqArgs.SetValue(570, ciscoCurrentAgent.getAgentID());
		rReqArgs.SetValue(101, "agent");
		rReqArgs.SetValue(569, chatMessage.getDestination());
		currentAgent.SendChatMessage(rReqArgs);
	}

	/**
	 * Sends the logout state with the caller's reason code and then clears the supervisor mode.
	 */
	public void logout(String code) {
		Arguments rReqArgs = new Arguments();
		rReqArgs.SetValue(10, 1);

		rReqArgs.SetValue(57, code);

		currentAgent.SetAgentState(rReqArgs);
		isSupervisor = false;
	}

	public ArrayList<IAgentPOJO> getCallVariables() {
		return callVariables;
	}

	/**
	 * Returns an empty array before the first call begins, and otherwise the live array that the
	 * next call begin replaces.
	 */
	public String[] getCallVariablesArray() {
		if (callVariablesArray == null) {
			return new String[0];
		}
		return callVariablesArray;
	}

	/**
	 * The arguments are built before the null check, but nothing is sent when there is no agent.
	 */
	public void logout() {
		Arguments rReqArgs = new Arguments();
		rReqArgs.SetValue(10, 1);
		if (currentAgent == null) {
			log.debug("Agent is already null.");
			return;
		}
		currentAgent.SetAgentState(rReqArgs);
		isSupervisor = false;
	}

	/**
	 * Returns null when there is no connection or login, when reason codes are not required, or
	 * when reading them throws. Otherwise it returns one KeyValue per entry, with the entry's text
	 * first and its key second, taken in order from position 1 to NumElements.
	 */
	public ArrayList<IAgentPOJO> getNotreadyReasonCodes() {
		if (!connected) {
			return null;
		}

		if (!loggedIn) {
			return null;
		}

		// Check if we support not-ready reason codes
		try {

			Boolean BRequired = currentAgent.GetValueBoolObj(588);
			boolean notReadyReasonRequired = BRequired.booleanValue();
			log.debug("notReadyReasonRequired " + notReadyReasonRequired);

			if (notReadyReasonRequired) {
				// Get the not-ready reason codes
				Arguments reasonCodeArgs = (Arguments) currentAgent.GetValue(566);
				log.debug("NotReady reason codes, " + reasonCodeArgs);
				int numReasonCodes = reasonCodeArgs.NumElements();
				ArrayList<IAgentPOJO> reasonCodesDisplay = new ArrayList<IAgentPOJO>(numReasonCodes);
				KeyValue kv;
				for (int iReasonCode = 1; iReasonCode <= numReasonCodes; iReasonCode++) {
					kv = new KeyValue(reasonCodeArgs.GetValueString(reasonCodeArgs.GetElementKey(iReasonCode)), reasonCodeArgs.GetElementKey(iReasonCode));
					reasonCodesDisplay.add(kv);
					log.debug("kv -- " + kv);
				}
				return reasonCodesDisplay;
			}
		} catch (Exception e) {
			log.error("notready reason codes", e);
		}

		return null;
	}

	/**
	 * The four statistics methods do nothing without an agent; the data arrives later as events
	 * that EventSink hands to agentStatsHandler and sgStatsHandler.
	 */
	public void registerAgentStatsRequest() {
		if (currentAgent == null) {
			return;
		}

		log.debug("Registering request for agent statistics");
		currentAgent.EnableAgentStatistics(new Arguments());
	}

	public void registerSGStatsRequest() {
		if (currentAgent == null) {
			return;
		}

		log.debug("Registering request for SG statistics");
		currentAgent.EnableSkillGroupStatistics(new Arguments());

	}

	public void deRegisterSGStatsRequest() {
		if (currentAgent == null) {
			return;
		}
		log.debug("DeRegistering request for SG statistics");
		currentAgent.DisableSkillGroupStatistics(new Arguments());
	}

	public void deRegisterAgentStatsRequest() {
		if (currentAgent == null) {
			return;
		}
		log.debug("DeRegistering request for Agent statistics");
		currentAgent.DisableAgentStatistics(new Arguments());
	}

	/**
	 * No connection, login or null check is made before the request.
	 */
	public void superVisorAssist() {

		Arguments rReqArgs = new Arguments();
		currentAgent.RequestSupervisorAssist(rReqArgs);
		log.debug("Requesting SuperVisor Assist");
	}

	public void ssConference(String phoneNumber) {
		if (!connected) {
			return;
		}

		if (!loggedIn) {
			return;
		}

		// The check tests length without trimming, unlike ssTransfer.
		if (phoneNumber == null || phoneNumber.length() == 0) {
			log.error("Must fill in phone number field for conference");
			return;
		}
		Call rCall;

		rCall = ctiOsSession.GetCurrentCall();

		if (rCall != null) {
			log.debug("Requesting Single Step Conference Complete for: " + rCall.GetValueString(468));

			Arguments rArgConference = new Arguments();
			rArgConference.SetValue(374, phoneNumber);
			rCall.SingleStepConference(rArgConference);
		}

	}

	/**
	 * Goes straight to the session's current call without the connection and login checks that
	 * ssConference makes.
	 */
	public void ccConference(String number) {
		if (number.length() == 0) {
			log.error("Must fill in phone number field for conference");
			return;
		}

		Call rCall;

		rCall = ctiOsSession.GetCurrentCall();

		if (rCall != null) {
			Arguments rArgConference = new Arguments();
			rArgConference.SetValue(374, number);
			rArgConference.SetValue(69, 2);
			rCall.MakeConsultCall(rArgConference);
		}

	}

	/**
	 * Same flow as getNotreadyReasonCodes, using the logout flag 589 and list 567, and it also
	 * returns null when there is no agent.
	 */
	public ArrayList<IAgentPOJO> getLogoutReasonCodes() {
		if (!connected) {
			return null;
		}

		if (!loggedIn) {
			return null;
		}

		if (currentAgent == null) {
			return null;
		}

		// Check if we support logout reason codes
		try {

			Boolean BRequired = currentAgent.GetValueBoolObj(589);
			boolean logoutReasonRequired = BRequired.booleanValue();
			log.debug("logoutReasonRequired " + logoutReasonRequired);
			if (logoutReasonRequired) {
				// Get the logout reason codes
				Arguments reasonCodeArgs = (Arguments) currentAgent.GetValue(567);
				log.debug("logout reason codes, " + reasonCodeArgs);
				int numReasonCodes = reasonCodeArgs.NumElements();
				ArrayList<IAgentPOJO> reasonCodesDisplay = new ArrayList<IAgentPOJO>(numReasonCodes);
				KeyValue kv;
				for (int iReasonCode = 1; iReasonCode <= numReasonCodes; iReasonCode++) {
					kv = new KeyValue(reasonCodeArgs.GetValueString(reasonCodeArgs.GetElementKey(iReasonCode)), reasonCodeArgs.GetElementKey(iReasonCode));
					reasonCodesDisplay.add(kv);
				}
				return reasonCodesDisplay;
			}
		} catch (Exception e) {
			log.error("logout reason codes", e);
		}

		return null;
	}

	/**
	 * Receives every session event on the listener registered in connectCtiSession and dispatches
	 * it by id. It updates the outer handler's flags, current call, button state and call
	 * variables, and forwards results to AppEventMonitor.
	 */
	class EventSink implements IGenericEvents, CtiOs_Enums.EventID {

		public void OnEvent(int iEventID, Arguments rArgs) {

			// An event with message text is routed through errorMessage before the switch, except
			// event 16, which is reported as a plain call failure and goes no further.
			if (rArgs.GetValueString(554) != null) {
				if (16 == iEventID) {
					onCallFailed(rArgs);
					return;
				} else {
					errorMessage(rArgs);
				}
			}

			switch (iEventID) {

			case 116:
				onRTPStart(rArgs);
				break;
			case 117:
				onRTPStop(rArgs);
				break;
			case 1342177310:
				onSkillInfoEvent(rArgs);
				break;
			case 536871021:
				chatMsgReceived(rArgs);
				break;
			case 536870928:
				processNewAgentTeamMember(rArgs);
				break;

			case 1342177309:
				monitoredTeamMember(rArgs);
				break;

			case 805306368:
				silentMonitorRequest(rArgs);
				break;

			case 1073741828:
				stopMonitorRequest(rArgs);
				break;

			case 1073741824:
				silentMonitorRequest(rArgs);
				break;

			case 1073741827:
				silentMonitorRequest(rArgs);
				break;

			case 536870913:
				onConnection(rArgs);
				break;
			case 536870914:
				onConnectionClosed(rArgs);
				break;
			case 536870916:
				onConnectionFailure(rArgs);
				break;
			case 536870934:
				agentReset(rArgs);
				break;
			case 536870917:
			case 536870918:
				// one with message text was reported above
				if (rArgs.GetValueString(554) == null) {
					errorMessage(rArgs);
				}
				break;

			case 536870923:
				onSetAgentModeEvent(rArgs);
				break;

			case 536870922:
				onCurrentCallChanged(rArgs);
				break;

			case 536870924:
				onButtonMaskChange(rArgs);
				break;
			// Three different event ids are all treated as agent state changes.
			case 30:
			case 536870926:
			case 805306398:
				agentStateEvent(rArgs);

				break;
			case 23:
				onCallBegin(rArgs);
				break;

			case 24:
				onCallEnd(rArgs);
				break;

			case 37:
				queryAgentStateConf(rArgs);
				break;
			case 35:
				onControlFailureConf(rArgs);
				break;

			case 25:

				onCallDataUpdateEvent(rArgs);

				break;
			case 536871025:
				onNewAgentStatisticsEvent(rArgs);
				break;

			case 268435468:
				onAgentStatistics(rArgs);
				break;

			case 536871027:
				onNewSkillGroupStatisticsEvent(rArgs);
				break;
			default:
				// Unhandled events are logged with their object id and arguments and are otherwise
				// dropped.
				log.info(" default event " + iEventID + "---" + rArgs.GetValue(468) + " --- " + rArgs);
				break;

			}

		}

		private void chatMsgReceived(Arguments args) {
			ChatMessage cm = new ChatMessage();
			cm.setSource(args.GetValueString(570));
			cm.setMessage(args.GetValueString(636));
			cm.setDestination(args.GetValueString(569));
			log.debug("chat message received:" + cm);
			AppEventMonitor.getInstance().fireChatMessage(cm);
		}

		private void stopMonitorRequest(Arguments args) {
			log.debug("stopMonitorRequeststopMonitorRequeststopMonitorRequeststopMonitorRequeststopMonitorRequest" + args);

		}

		private void silentMonitorRequest(Arguments args) {
			log.info("silentMonitorRequestsilentMonitorRequestsilentMonitorRequestsilentMonitorRequestsilentMonitorRequest" + args);

		}

		/**
		 * Both RTP handlers re-send the current agent snapshot before the RTP notice.
		 */
		private void onRTPStop(Arguments args) {
			AppEventMonitor.getInstance().fireStateChangeEvent(ciscoCurrentAgent);
			AppEventMonitor.getInstance().fireRTPStopedEvent();
		}

		private void onRTPStart(Arguments args) {
			log.debug("onRTPStart:" + args);
			AppEventMonitor.getInstance().fireStateChangeEvent(ciscoCurrentAgent);
			AppEventMonitor.getInstance().fireRTPStartedEvent();
		}

		private void onCallFailed(Arguments args) {
			AppEventMonitor.getInstance().fireErrorMessageEvent(0, 0, args.GetValueString(554));
		}

		/**
		 * Gives sgStatsHandler the skill group names used for the statistics that follow.
		 */
		private void onSkillInfoEvent(Arguments args) {
			log.debug("onSkillInfoEvent " + args);
			if (sgStatsHandler != null) {
				sgStatsHandler.setSGName(args);
			}
		}

		private void onNewSkillGroupStatisticsEvent(Arguments args) {
			log.debug("onNewSkillGroupStatisticsEvents --- " + args);
			sgStatsHandler.pushSGStats(args);

		}

		private void onNewAgentStatisticsEvent(Arguments args) {
			log.debug("onNewAgentStatisticsEvent  --- " + args);
			agentStatsHandler.pushAgentStats(args, ciscoCurrentAgent);
		}

		private boolean isMonitoredEvent(Arguments rArguments) {

			Boolean BMonitored = rArguments.GetValueBoolObj(471);
			if (null != BMonitored && BMonitored.booleanValue()) {
				// ignore monitored event
				return true;
			}
			return false;
		}

		/**
		 * Ignores monitored calls, end events for a call other than the current one, and events
		 * whose CallStatus is 3. For an outbound CO or CB call it clears isDirectPreviewCall
		 * before reporting the end. isAcceptClicked is cleared before these filters.
		 */
		private void onCallEnd(Arguments args) {

			// ignore monitored event
			if (isMonitoredEvent(args)) {
				log.info("monitored event in callend");
				return;
			}

			isAcceptClicked = false;

			String callId = args.GetValueString("UniqueObjectID");
			Call rCall = ctiOsSession.GetCurrentCall();

			// With no current call there is no other call for this event to be about.
			String mainCallId = rCall == null ? callId : rCall.GetValueString("UniqueObjectID");
			// mainCallId comes from the current call when there is one, so an end event for
			// another call is dropped here.
			if (!mainCallId.equalsIgnoreCase(callId)) {
				log.info("Call end event received, but this is for probably diff call,ignoring it.");
				return;
			}

			if (3 == args.GetValueIntObj("CallStatus")) {
				log.debug("Ignoring call end event. Probbaly its due to conference.");
				return;
			}

			if (ctiOsDetails.isOutboundEnabled()) {
				if (rCall != null) {
					Arguments rCallDataArgs = rCall.GetCallData();
					Arguments eccVariables = (Arguments) rCallDataArgs.GetValueArray("ecc");
					if (eccVariables != null && eccVariables.IsValid("BAStatus")) {
						String BAStatus = eccVariables.GetValueString("BAStatus");

						if (BAStatus.equalsIgnoreCase("CO") || BAStatus.equalsIgnoreCase("CB")) {
							isDirectPreviewCall = false;
						}
					}

				}

			}

			AppEventMonitor.getInstance().fireCallEnded();
		}

		/**
		 * Applies the same filters as onCallEnd. It then makes the event's call the session's
		 * current call before populateCallVariables runs, because that method reads
		 * GetCurrentCall. Only after that is the UI told the call began.
		 */
		public void onCallBegin(Arguments rArguments) {
			log.debug("call begin arguments '" + rArguments + "'");

			// ignore monitored event
			if (IsMonitoredEvent(rArguments)) {
				return;
			}

			String callId = rArguments.GetValueString("UniqueObjectID");

			Call currentCall = AgentCtiHandler.this.ctiOsSession.GetCurrentCall();
			String mainCallId = currentCall == null ? callId : currentCall.GetValueString("UniqueObjectID");
			if (!mainCallId.equalsIgnoreCase(callId)) {
				log.info("Call begin event received, but this is for probably diff call,ignoring it.");
				return;
			}

			if (3 == rArguments.GetValueIntObj("CallStatus")) {
				log.debug("Ignoring call begine event. Probbaly its due to conference.");
				return;
			}

			// get the current call

			String sUID;
			sUID = rArguments.GetValueString(468);
			Call rCall = (Call) AgentCtiHandler.this.ctiOsSession.GetObjectFromObjectID(sUID);

			AgentCtiHandler.this.ctiOsSession.SetCurrentCall(rCall);
			populateCallVariables();

			AppEventMonitor.getInstance().fireCallBegin();

		}

		private void onAgentStatistics(Arguments args) {
			log.debug("OnAgentStatistics---------------- " + args);
		}

		/**
		 * Reported to the UI the same way as error code 3 in errorMessage.
		 */
		private void agentReset(Arguments args) {
			log.info("Agent got Reset probably inactive for x time." + args);
			AppEventMonitor.getInstance().fireConnectionCorrupt();

		}

		/**
		 * Counter for code-10 errors that do not start with "System is offline". It starts at 1
		 * and is tested before it is incremented, so the 200th, 400th and later such errors are
		 * logged.
		 */
		private int failureCodeTen = 1;

		/**
		 * Decides how a server error is reported. Code 22 with one of five peripheral codes goes
		 * to the UI as an error with that code and stops there. Codes in the login-failure set
		 * clear loggedIn, fire a login failure and set loggedFailureErrorReceived, except code 10
		 * without the "System is" prefix, which stops silently. Code 3 signals a corrupt
		 * connection and stops. Every other case ends with an error message event carrying the
		 * peripheral code, or 0 when there is none.
		 */
		private void errorMessage(Arguments args) {

			// check for the failure code 10 and if its System is offline.

			boolean logError = true;
			boolean isFailureCodeTen = false;
			if (args.GetValueIntObj(55) == 10) {
				isFailureCodeTen = true;
				if (!args.GetValueString(554).startsWith("System is offline")) {
					logError = false;

					// only every 200th such error is logged
					if((failureCodeTen++ % 200) == 0){
						logError = true;						
					}
				}
			}

			if (logError) {
				log.warn("An error message from CTI Server" + args + "'" + args.GetValueString(554) + "' " + args.GetValueIntObj(55));
			}

			// Check the cti os error if it is 22 and then check the
			// peripheral error code.
			if (args.GetValueIntObj(55) == 22) {
				// without a peripheral error code this is a plain login failure below
				int peripheralErrorCode = args.GetValueIntObj(87) == null ? 0 : args.GetValueIntObj(87);

				if (peripheralErrorCode == 10102 || peripheralErrorCode == 10104 || peripheralErrorCode == 10144 || peripheralErrorCode == 10103 || peripheralErrorCode == 10150) {
					log.info("Error code 22 with peripheral error code" + args.GetValueIntObj(87) + " Message:" + args.GetValueString(554));
					AppEventMonitor.getInstance().fireErrorMessageEvent(args.GetValueIntObj(55), args.GetValueIntObj(87), args.GetValueString(554));
					return;
				}
			}

			// Check for login failure codes
			if (args.GetValueIntObj(55) == 256 || args.GetValueIntObj(55) == 11 || args.GetValueIntObj(55) == 22 || args.GetValueIntObj(55) == 70
					|| args.GetValueIntObj(55) == 257 || args.GetValueIntObj(55) == 33 || args.GetValueIntObj(55) == 78 || args.GetValueIntObj(55) == 260
					|| args.GetValueIntObj(55) == 10) {
				if (isFailureCodeTen && !args.GetValueString(554).startsWith("System is")) {
					log.trace("Failure code 10 but not for System is offline.");
					return;
				} else {
					log.info("Login Failed for reason code:" + args.GetValueIntObj(55) + " Message:" + args.GetValueString(554));
					loggedIn = false;
					AppEventMonitor.getInstance().fireLoginFailed(args.GetValueIntObj(55), args.GetValueString(554));
					loggedFailureErrorReceived = true;
				}

			}
			else if (args.GetValueIntObj(55) == 3) {
				AppEventMonitor.getInstance().fireConnectionCorrupt();
				return;
			}
			// Any Throwable from a listener is caught here so the CTI event thread keeps running.
			try {
				if (args.GetValueIntObj(87) == null) {
					AppEventMonitor.getInstance().fireErrorMessageEvent(args.GetValueIntObj(55), 0, args.GetValueString(554));
				} else {
					AppEventMonitor.getInstance().fireErrorMessageEvent(args.GetValueIntObj(55), args.GetValueIntObj(87), args.GetValueString(554));
				}
			} catch (Throwable e) {
				log.fatal("Error message received but unable to pass on", e);
			}

		}

		/**
		 * Acts only when outbound is enabled, a current call exists and its ecc data has a
		 * BAStatus; other updates are ignored. It builds an OutBoundCall from the ecc values and
		 * the call context ANI and fires a preview whose mode and accept flag depend on the
		 * status. Statuses not listed below fire nothing.
		 */
		private void onCallDataUpdateEvent(Arguments rArgument) {
			log.debug("OnCallDataUpdateEvent:" + rArgument.DumpArgs());

			if (!ctiOsDetails.isOutboundEnabled()) {
				log.debug("Outbound is not enabled:" + rArgument);
				return;
			}
			Call rCall = null;

			rCall = ctiOsSession.GetCurrentCall();

			if (rCall == null) {
				return;
			}
			Arguments rArgsCallData = null;

			rArgsCallData = ctiOsSession.GetCurrentCall().GetCallData();

			Arguments eccVariables = (Arguments) rArgsCallData.GetValueArray("ecc");

			log.debug("eccVariables:" + eccVariables);

			// calls without a BAStatus are not outbound calls and are ignored
			if (eccVariables != null && eccVariables.IsValid("BAStatus")) {
				String baStatus = eccVariables.GetValueString("BAStatus");

				log.debug("Outbound Status:" + baStatus);

				Arguments rCallContextArgs = rCall.GetCallContext();
				String ani = rCallContextArgs.GetValueString(371);
				rCallContextArgs.GetValueString(373);

				OutBoundCall obCall = new OutBoundCall();
				obCall.setBaStatus(baStatus);
				obCall.setBaContact(ani);

				if (eccVariables != null && eccVariables.IsValid("BABuddyName")) {
					obCall.setBuddyName(eccVariables.GetValueString("BABuddyName"));
				}

				if (eccVariables != null && eccVariables.IsValid("BACampaign")) {
					obCall.setCampaignName(eccVariables.GetValueString("BACampaign"));
				}

				obCall.setDialListID(eccVariables.GetValueString("BADialedListID"));

				// RO and RB previews are sent without an accept flag.
				if (baStatus.equalsIgnoreCase("RO")) {
					obCall.setMode("Predictive Outbound");
					log.debug("Status RO, no customer data will appear.");
					AppEventMonitor.getInstance().fireOutboundPreviewCall(obCall);
				} else if (baStatus.equalsIgnoreCase("RB")) {
					obCall.setMode("Predictive Blended");
					log.debug("Status RB, no customer data will appear.");
					AppEventMonitor.getInstance().fireOutboundPreviewCall(obCall);
				} else if (baStatus.equalsIgnoreCase("PO")) {
					obCall.setMode("Preview Outbound");
					obCall.setIsAcceptEnabled(true);
					AppEventMonitor.getInstance().fireOutboundPreviewCall(obCall);
				} else if (baStatus.equalsIgnoreCase("PB")) {
					obCall.setMode("Preview Blended");
					obCall.setIsAcceptEnabled(true);
					AppEventMonitor.getInstance().fireOutboundPreviewCall(obCall);
				} else if (baStatus.equalsIgnoreCase("AB") || baStatus.equalsIgnoreCase("AO")) {
					if (AgentCtiHandler.this.isAcceptClicked) {
						return;
					}
					obCall.setMode("Personal Callback");
					obCall.setIsAcceptEnabled(true);
					AppEventMonitor.getInstance().fireOutboundPreviewCall(obCall);
				} else if (baStatus.equalsIgnoreCase("DO")) {
					obCall.setMode("Direct Outbound");
					obCall.setIsAcceptEnabled(true);
					AppEventMonitor.getInstance().fireOutboundPreviewCall(obCall);
					log.debug("Setting isDirectPreviewCall true. DO");

					AgentCtiHandler.this.isDirectPreviewCall = true;
				} else if (baStatus.equalsIgnoreCase("DB")) {
					obCall.setMode("Direct Blended");
					obCall.setIsAcceptEnabled(true);
					AppEventMonitor.getInstance().fireOutboundPreviewCall(obCall);
					AgentCtiHandler.this.isDirectPreviewCall = true;
				} else if (baStatus.equalsIgnoreCase("CB") || baStatus.equalsIgnoreCase("CO")) {
					
					log.debug("Setting mode to Direct Outbound ");

					obCall.setMode("Direct Outbound");

					ctiOsSession.GetCurrentCall().GetValueIntObj(472);

					// A null preview is fired first, then the CO or CB call with accept disabled.
					AppEventMonitor.getInstance().fireOutboundPreviewCall(null);

					obCall.setIsAcceptEnabled(false);
					AppEventMonitor.getInstance().fireOutboundPreviewCall(obCall);

				}

			}
		}

		/**
		 * Only acts when outbound is enabled. It makes the event's call current, and for a CO or
		 * CB call that follows a DO or DB direct preview it fires a preview with callback enabled.
		 */
		private void onCurrentCallChanged(Arguments rArguments) {
			log.debug("OnCurrentCallChanged:" + rArguments.DumpArgs());

			if (ctiOsDetails.isOutboundEnabled()) {
				String callId = rArguments.GetValueString("UniqueObjectID");

				Call rCall = (Call) ctiOsSession.GetObjectFromObjectID(callId);
				if (rCall == null) {
					return;
				}

				ctiOsSession.SetCurrentCall(rCall);

				Arguments rCallDataArgs = rCall.GetCallData();
				Arguments eccVariables = (Arguments) rCallDataArgs.GetValueArray("ecc");
				if (eccVariables != null && eccVariables.IsValid("BAStatus")) {
					String baStatus = eccVariables.GetValueString("BAStatus");
					if ((baStatus.equalsIgnoreCase("CO") || baStatus.equalsIgnoreCase("CB")) && isDirectPreviewCall) {
						// create a callback button
						OutBoundCall obCall = new OutBoundCall();
						obCall.setBaStatus(baStatus);

						Arguments rCallContextArgs = rCall.GetCallContext();
						String ani = rCallContextArgs.GetValueString(371);
						obCall.setBaContact(ani);

						if (eccVariables != null && eccVariables.IsValid("BABuddyName")) {
							obCall.setBuddyName(eccVariables.GetValueString("BABuddyName"));
						}

						if (eccVariables != null && eccVariables.IsValid("BACampaign")) {
							obCall.setCampaignName(eccVariables.GetValueString("BACampaign"));
						}

						obCall.setDialListID(eccVariables.GetValueString("BADialedListID"));

						obCall.setCallBackEnabled(true);
						AppEventMonitor.getInstance().fireOutboundPreviewCall(obCall);

					}
				}
			}

		}

		/**
		 * Maps single bits of the mask to buttons, and two-bit masks to logout and not ready,
		 * where either bit enables the button. For example mask 0x8000005 enables answer (1), hold
		 * (4) and ready (0x8000000) and disables the rest. Monitored events and a missing mask
		 * leave the buttons unchanged.
		 */
		private void onButtonMaskChange(Arguments args) {

			// ignore monitored event
			if (IsMonitoredEvent(args)) {
				return;
			}

			log.debug("Button mask change " + args);
			Long LMask = args.GetValueUIntObj(466);

			if (null == LMask) {
				return;
			}

			long bitMask = LMask.longValue();

			buttonState.setAssistEnabled((bitMask & 0x10000L) > 0);
			buttonState.setReleaseEnabled((bitMask & 2L) > 0);
			buttonState.setHoldEnabled((bitMask & 4L) > 0);
			buttonState.setUnHoldEnabled((bitMask & 8L) > 0);
			buttonState.setAnswerEnabled((bitMask & 1L) > 0);
			buttonState.setConfEnabled((bitMask & 0x100L) > 0);
			buttonState.setLoginEnabled((bitMask & 0x1000000L) > 0);
			buttonState.setLogoutEnabled((bitMask & 0x6000000L) > 0);
			buttonState.setNotReadyEnabled((bitMask & 0x30000000L) > 0);
			buttonState.setReadyEnabled((bitMask & 0x8000000L) > 0);
			buttonState.setTransferEnabled((bitMask & 0x80L) > 0);

			buttonState.setAssistRetreiveEnabled((bitMask & 0x1000L) > 0);
			AppEventMonitor.getInstance().fireButtonMaskChangeEvent();
		}

		/**
		 * Same test as isMonitoredEvent; onCallBegin and onButtonMaskChange use this public copy,
		 * onCallEnd the private one.
		 */
		public boolean IsMonitoredEvent(Arguments rArguments) {

			Boolean BMonitored = rArguments.GetValueBoolObj(471);
			if (null != BMonitored && BMonitored.booleanValue()) {
				// ignore monitored event
				return true;
			}
			return false;
		}

		/**
		 * Needs ciscoCurrentAgent, which is set after login. Events for other agents are forwarded
		 * as team member updates only in supervisor mode and only when the session knows the
		 * agent; otherwise they are ignored. Events for the logged-in agent update its snapshot,
		 * notify the UI, and for state values 6 and 5 write "AutoSet" into the current call's data
		 * under key 409.
		 */
		private void agentStateEvent(Arguments args) {
			log.debug("Agent state changed, details are " + args);

			String agentID;
			agentID = args.GetValueString(367);

			log.debug("State changed for " + agentID + " and logged-in is " + ciscoCurrentAgent.getAgentID());

			if (!(ciscoCurrentAgent.getAgentID()).equalsIgnoreCase(agentID)) {
				if (isSupervisor) {

					// find the agent
					Agent agent = (Agent) ctiOsSession.GetObjectFromObjectID(args.GetValueString("UniqueObjectID"));

					if (agent != null) {

						CiscoAgent ca = populateAgent(agent);
						AppEventMonitor.getInstance().fireGeneralMessageEvent(SPVSR_TEAM_MEMBER_STATUS_UPDATE, ca.getXML());
						log.debug("Fire the agent state " + ca);
						return;
					}
				}
				log.debug("Ignoring an event. It is for " + agentID + " and logged in agent is " + ciscoCurrentAgent.getAgentID());
				return;
			}

			ciscoCurrentAgent.setAgentState(CtiOsUtil.agentStateToString(args.GetValueIntObj(10)));
			ciscoCurrentAgent.setAgentStateInt(args.GetValueIntObj(10));
			AppEventMonitor.getInstance().fireStateChangeEvent(ciscoCurrentAgent);
			AppEventMonitor.getInstance().fireGeneralMessageEvent(STATUS_MESSAGE_CODE, agentStateToString(args.GetValueIntObj(10)));

			if (args.GetValueIntObj(10) == 6
					|| args.GetValueIntObj(10) == 5) {
				Arguments argsToSet = new Arguments();
				argsToSet.SetValue(409, "AutoSet");
				int code = ctiOsSession.GetCurrentCall().SetCallData(argsToSet);
				log.debug("Setting Auto wrapup data:" + code);

			}

		}

		/**
		 * Drops the first character of the library's state name; a null or empty name gives
		 * "unknown".
		 */
		private String agentStateToString(int iState) {
			String s = CtiOs_EnumStrings.AgentStateToString(iState);
			if (null != s && s.length() > 0) {
				return s.substring(1);
			}
			return "unknown";
		}

		private void queryAgentStateConf(Arguments args) {
			log.debug("queryAgentStateConf:" + args);
		}

		/**
		 * This mode event is what sends the stored login. The failure flag is cleared first, so a
		 * failure reported during or after Login makes a return value of 1 still count as not
		 * logged in. On success loggedIn is set and the agent snapshot is taken.
		 */
		private void onSetAgentModeEvent(Arguments args) {
			log.debug("onSetAgentModeEvent:" + args);

			loggedFailureErrorReceived = false;
			int retVal = currentAgent.Login(loginArguments);

			log.debug("onSetAgentModeEvent result:" + retVal);

			if (1 == retVal) {
				// the login request was registered, but a login failure may already
				// have been reported for it.
				if (loggedFailureErrorReceived) {
					log.debug("Logged in request was registered but seems like login has failed.");
					return;
				}

				loggedIn = true;

				ciscoCurrentAgent = populateAgent(currentAgent);

				log.debug("Login request registered succesfully. " + ciscoCurrentAgent);

			} else {
				loggedIn = false;
				log.debug("Login request NOT registered succesfully.");
			}

		}

		private void onControlFailureConf(Arguments args) {
			log.error(args);
		}

		/**
		 * Holds the same lock as connectCtiSession while setting connected, so a concurrent
		 * connect attempt sees the new value.
		 */
		public void onConnection(Arguments rEventArgs) {
			synchronized (JUST_FOR_LOCK) {
				log.debug("Connected to server");
				connected = true;
				AppEventMonitor.getInstance().fireGeneralMessageEvent(STATUS_MESSAGE_CODE, "Connected");
			}
			log.debug(rEventArgs);
		}

		/**
		 * Clears both flags but, unlike onConnectionClosed, leaves the buttons unchanged and fires
		 * no UI event.
		 */
		public void onConnectionFailure(Arguments rEventArgs) {
			log.debug("connection failure.");
			connected = false;
			loggedIn = false;
		}

		public void onConnectionClosed(Arguments rEventArgs) {
			log.debug("connection closed.");
			connected = false;
			loggedIn = false;
			buttonState.setAllDisabled();
			AppEventMonitor.getInstance().fireConnectionClosedEvent();
			AppEventMonitor.getInstance().fireButtonMaskChangeEvent();

		}

	}

	/**
	 * Maps a few library return codes to names; 1 is the success value that connectCtiSession and
	 * disconnect test for.
	 */
	public String getErrorCodeDetails(int errorid) {
		switch (errorid) {
		case -901:
			return "E_CTIOS_SET_AGENT_SESSION_DISCONNECT_REQUIRED";

		case -900:
			return "AGENT_ALREADY_IN_SESSION";
		case -110:
			return "E_CTIOS_PROP_ATTRIBUTES_ACCESS_FAILED";
		case -108:
			return "ARGUMENT_ALLOCATION_FAILED";
		case -104:
			return "E_CTIOS_INVALID_SESSION";
		case 1:
			return "Successfull";
		default:
			return "Unkown error " + errorid;
		}
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	/**
	 * Prints false twice and touches no handler state.
	 */
	public static void main(String[] args) {
		System.out.println(false);
		System.out.println(false);
	}

}
