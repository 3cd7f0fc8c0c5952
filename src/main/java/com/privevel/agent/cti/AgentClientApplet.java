/*
 * Bridges the page's JavaScript and the CTI handler. Public methods called from the page pass
 * agent actions (login, call control, transfers, reason-coded logout and not-ready, outbound
 * actions) to an AgentCtiHandler. The AppEventListener callbacks turn CTI events into
 * GeneralMessage XML and send it back through the browser window. Connection details are read from
 * applet parameters on the first startCTIConnection or logon, and makeConnection then connects on
 * the Swing event thread. Most call and state actions pass through checkAgentState, so they act
 * only while connected and logged in.
 */
package com.privevel.agent.cti;

import com.cisco.cti.ctios.util.CtiOsException;
import com.privevel.cti.exceptions.NoServerConnectionException;
import com.privevel.cti.pojo.ButtonState;
import com.privevel.cti.pojo.ChatMessage;
import com.privevel.cti.pojo.CiscoAgent;
import com.privevel.cti.pojo.CtiOsDetails;
import com.privevel.cti.pojo.GeneralMessage;
import com.privevel.cti.pojo.IAgentPOJO;
import com.privevel.cti.pojo.KeyValue;
import com.privevel.cti.pojo.OutBoundCall;
import com.privevel.cti.utils.AppEventListener;
import com.privevel.cti.utils.AppEventMonitor;
import com.privevel.cti.utils.IAgentConstants;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;

import netscape.javascript.JSObject;

import org.apache.log4j.Logger;

/**
 * This is an abstraction layer to hide direct access to CTI methods from the
 * page's JavaScript.
 * 
 */
public class AgentClientApplet extends JApplet implements AppEventListener,
		IAgentConstants {
	private static final long serialVersionUID = 6632572214014969343L;
	private Date callStartTime;
	/**
	 * Upper bound on the one-second polling loops in makeConnection and logon, so each waits
	 * roughly 15 seconds at most.
	 */
	final private int MAX_TRY_SECS = 15;
	/**
	 * Window in milliseconds in which errorMessage drops a repeat of the same text.
	 */
	final private long SAME_ERROR_INTERVAL_MSC = 2500L;

	private static Logger log = Logger.getLogger(AgentClientApplet.class);

	/**
	 * Together with lastErrorTime, remembers the last error actually sent so errorMessage can
	 * suppress duplicates.
	 */
	private String lastErrorMessage;
	/**
	 * Cleared at the start of logon and set by the loginFailed callback; it ends the login wait
	 * early and blocks the success message.
	 */
	private boolean loginFailed;
	private long lastErrorTime;
	
	/**
	 * Main handler object
	 */
	protected AgentCtiHandler exe;
	/**
	 * Url of the server
	 */
	public static String url;
	/**
	 * Default kept when the peripheral_id parameter is missing or not a number; passed to every
	 * login.
	 */
	private int peripheralID = 5000;
	/**
	 * Filled by loadData and given to each new AgentCtiHandler; its outbound flag also gates the
	 * outbound callbacks.
	 */
	private CtiOsDetails ctiOsDetails = new CtiOsDetails();
	private JSObject javascriptWindow;
	
	/**
	 * Becomes true only once loadData reads parameters that pass validate, so startCTIConnection
	 * reloads them until they do.
	 */
	private boolean ctiDataLoaded;

	/**
	 * When applet is destroyed disconnect from the server
	 */
	@Override
	public void destroy() {
		// exe is first assigned in makeConnection, so it is still null if no connection was ever
		// started.
		log.info("Disconnecting from CTI server");
		if (exe != null) {
			exe.disconnect();
		}
	}

	public void init() {

	}

	/**
	 * Load CTI OS Details from html parameters set on server
	 */
	public void loadData() {
		url = getCodeBase() + "";
		javascriptWindow = JSObject.getWindow(this);

		String peripheral = getParameter("peripheral_id");
		log.debug("peripheral from html properties " + peripheral);
		// parseInt throws NumberFormatException, a RuntimeException, for a null or non-numeric
		// parameter, leaving the previous peripheralID in place.
		try {
			peripheralID = Integer.parseInt(peripheral);
		} catch (RuntimeException e) {
			log.warn("Invalid PeripherID defined '" + peripheral
					+ "' , going to use " + peripheralID);
		}

		ctiOsDetails.setCtiOSIpSideA(getParameter("ctios_side_a"));
		ctiOsDetails.setCtiOSIpSideB(getParameter("ctios_side_b"));

		ctiOsDetails.setCtiOSPortSideA(getParameter("ctios_port_a"));
		ctiOsDetails.setCtiOSPortSideB(getParameter("ctios_port_b"));
		
		ctiOsDetails.setHeartBeat(getParameter("ctios_heart_beat"));

		// Outbound is enabled only for the exact text "true"; any other value or a missing
		// parameter disables it.
		ctiOsDetails.setOutboundEnabled("true".equals(getParameter("outbound")));
		
		log.debug("CTI OS details loaded " + ctiOsDetails);

		if (ctiOsDetails.validate()) {
			ctiDataLoaded = true;
		}
	}

	/**
	 * Logs the agent out if logged in, disconnects and connects again
	 */
	public void reconnect() {
		log.debug("Doing a disconnect.");
		// Logs out only while connected and logged in; when reason codes exist, the first code in
		// the list is used without asking the page.
		if (checkAgentState()) {
			ArrayList<IAgentPOJO> codes = exe.getLogoutReasonCodes();
			if (codes == null || codes.size() == 0) {
				exe.logout();
			} else {
				log.debug("Logging out with code. "
						+ ((KeyValue) codes.get(0)).getValue());
				exe.logout(((KeyValue) codes.get(0)).getKey() + "");
			}
		}
		exe.disconnect();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				makeConnection();
			}
		});
	}

	/**
	 * Loads the CTI details if needed and starts connecting to the CTI server
	 * 
	 */
	public void startCTIConnection() {
		log.info("Starting the app");
		if (!ctiDataLoaded) {
			loadData();
		}
		AppEventMonitor.getInstance().addListener(this);
		// With invalid details no connection is queued, so exe keeps its previous value, which
		// logon checks for null.
		if (!ctiOsDetails.validate()) { 
			log.error("Invalid CTI Server credentials " + ctiOsDetails);
			errorMessage(INTERNAL_ERROR, CTI_DETAILS_ERROR_MESSAGE_CODE, "Invalid CTI Details.");
			return;
		}
		// makeConnection sleeps while it polls, so it is queued on the Swing event thread instead
		// of running in the caller.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				makeConnection();
			}
		});

	}

	private void makeConnection() {
		exe = new AgentCtiHandler(ctiOsDetails);
		exe.init();
		int secs = 0;
		// Each call builds a new handler and polls once a second. Example: a handler that connects
		// after 3 seconds exits on the fourth check; one that never connects exits after 15
		// sleeps.
		while (!exe.isConnected() && secs++ < MAX_TRY_SECS) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				log.error(e);
			}
		}
		// A failed connection is reported as an error; on success only the login button is
		// switched on in the state sent to the page.
		if (!exe.isConnected()) {
			log.warn("Not Able to connect to CTI server");
			errorMessage(INTERNAL_ERROR, INTERNAL_ERROR, "Unable to connect to CTI server.");
		} else {
			// enable the login button
			ButtonState bs = exe.getButtonState();
			bs.setLoginEnabled(true);
			callJavaScript("buttonState", bs);

		}
	}

	/**
	 * Logs the agent in and waits up to MAX_TRY_SECS seconds for the login to
	 * complete
	 */
	public void logon(String agentId, String extn, String instruement,
			String pwd) {
		log.debug("Received login request " + agentId + "," + extn + ","
				+ instruement);
		// Reset here so a failure from an earlier attempt cannot end this wait; the loginFailed
		// callback may set it while the loop below runs.
		loginFailed = false;
		if (exe == null || !exe.isConnected()) {
			startCTIConnection();
			try {
				// makeConnection was queued on the event thread; this returns once it has run.
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
					}
				});
			} catch (Exception e) {
				log.error(e);
			}
			// Invalid CTI details: startCTIConnection has reported them and queued nothing.
			if (exe == null) {
				return;
			}
		}
		try {
			// The login result arrives asynchronously, so the loop polls isLoggedIn once a second
			// up to MAX_TRY_SECS and stops early when loginFailed is set.
			exe.login(agentId, extn, instruement, pwd, peripheralID);
			int secs = 0;
			while (!exe.isLoggedIn() && secs++ < MAX_TRY_SECS && !loginFailed) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					log.error(e);
				}
			}
			log.debug("login "
					+ (exe.isLoggedIn() ? "successfull " : "Not successfull"));
			// A timeout returns without a message here; a rejected login has already been reported
			// by loginFailed.
			if (!exe.isLoggedIn()) {
				return;
			}
		} catch (NoServerConnectionException e2) {
			log.error(e2);
			errorMessage(INTERNAL_ERROR, INTERNAL_ERROR, e2.getMessage());
			return;

		} catch (CtiOsException e2) {
			log.error(e2);
			errorMessage(INTERNAL_ERROR, INTERNAL_ERROR, e2.getMessage());
			return;
		}
		// Reached only when isLoggedIn is true; a failure flagged at the same time still blocks
		// the success message and button update.
		if (loginFailed) {
			return;
		}
		generalMessage(LOGIN_SUCCESS_CODE, "Login done");
		log.debug("Login process Done");
		callJavaScript("buttonState", exe.getButtonState());
	}

	public void registerAgentStatsRequest() {
		exe.registerAgentStatsRequest();
	}

	/**
	 * Only "accept" is matched ignoring case; the other four actions must match exactly, and
	 * anything else is logged and ignored.
	 */
	public void outboundAction(String action) {
		if ("accept".equalsIgnoreCase(action)) {
			exe.outboundAccept();
		} else if ("skip".equals(action)) {
			exe.outboundSkip();
		} else if ("skip-close".equals(action)) {
			exe.outboundSkipClose();
		} else if ("reject".equals(action)) {
			exe.outboundReject();
		} else if ("reject-close".equals(action)) {
			exe.outboundRejectClose();
		} else {
			log.warn("Invalid action for outbound. '" + action + "'");
		}
	}

	public void outboundCallBack(String callbackString) {
		exe.outboundCallBack(callbackString);
	}

	public void deRegisterAgentStatsRequest() {
		exe.deRegisterAgentStatsRequest();
	}

	public void registerSGStatsRequest() {
		exe.registerSGStatsRequest();
	}

	public void deRegisterSgStatsRequest() {
		exe.deRegisterSGStatsRequest();
	}

	/**
	 * single step call transfer
	 * 
	 * @param number
	 */
	public void ssTransfer(String number) {
		log.debug("SS Call Transfer " + number);
		exe.ssTransfer(number);
	}

	/**
	 * Send Chat Message to an agent
	 * 
	 * @param destination
	 * @param message
	 */
	public void sendChatMsg(String destination, String message) {
		log.debug("send chat message" + destination + ":" + message);
		ChatMessage chatMessage = new ChatMessage();
		chatMessage.setDestination(destination);
		chatMessage.setMessage(message);
		exe.sendChatMessage(chatMessage);

	}

	/**
	 * Consultative Call Transfer
	 * 
	 * @param number
	 */
	public void ccTransfer(String number) {
		log.debug("CC Call Transfer " + number);
		exe.ccTransfer(number);
	}

	/**
	 * Single step conference
	 * 
	 * @param number
	 */
	public void ssConference(String number) {
		log.debug("Conference" + number);
		exe.ssConference(number);
	}

	/**
	 * Initiate SuperVisor Assist
	 * 
	 */
	public void superVisorAssist() {
		exe.superVisorAssist();
	}

	/**
	 * log the agent out of the system
	 * 
	 */
	public void logout() {
		if (checkAgentState()) {
			log.debug("Logging out");
			// Service group stats are deregistered before the reason codes are looked up, so they
			// stop even when the page is then asked for a code.
			deRegisterSgStatsRequest();
			ArrayList<IAgentPOJO> codes = exe.getLogoutReasonCodes();
			// With reason codes configured, nothing is logged out here. The codes go to the page
			// as LOGOUT_REASON_CODES, and the logout itself is done by logout(String).
			if (codes == null || codes.size() == 0) {
				exe.logout();
				exe.disconnect();
				buttonMaskChange();
				generalMessage(LOGOUT_SUCCESSFULL, "LogoutSuccessfull");
			} else {
				generalMessage(LOGOUT_REASON_CODES, codes);
			}
		} else {
			log.debug("Button pressed but not a valid option");
		}
	}

	/**
	 * Completes a reason-coded logout with the given code, then disconnects. Unlike logout(), it
	 * does not deregister service group stats.
	 */
	public void logout(String code) {
		if (checkAgentState()) {
			log.debug("Logging out with code");
			exe.logout(code);
			exe.disconnect();
			generalMessage(LOGOUT_SUCCESSFULL, "LogoutSuccessfull");
			buttonMaskChange();
		} else {
			log.debug("Button pressed but not a valid option");
		}
	}

	public void makeNotReady() {
		if (checkAgentState()) {
			log.debug("Making Not Ready");
			// With reason codes configured, the codes are sent to the page as
			// NOT_READY_REASON_CODES and the state change is done by makeNotReady(String).
			ArrayList<IAgentPOJO> codes = exe.getNotreadyReasonCodes();
			if (codes == null || codes.size() == 0) {
				exe.makeNotReady();
			} else {
				generalMessage(NOT_READY_REASON_CODES, codes);
			}
		} else {
			log.debug("Button pressed but not a valid option");
		}
	}

	public void makeNotReady(String code) {
		if (checkAgentState()) {
			log.debug("Making Not Ready with code " + code);
			exe.makeNotReady(code);
		} else {
			log.debug("Button pressed but not a valid option");
		}
	}

	public void answerCall() {
		if (checkAgentState()) {
			log.debug("answering a call.");
			exe.answerCall();
		} else {
			log.debug("Trying to answer a call but not a valid option.");
		}
	}

	public void releaseCall() {
		if (checkAgentState()) {
			log.debug("releasing a call.");
			exe.releaseCall();
		} else {
			log.debug("Trying to release a call but not a valid option.");
		}
	}

	public void holdCall() {
		if (checkAgentState()) {
			log.debug("holding a call.");
			exe.holdCall();
		} else {
			log.debug("Trying to hold a call but not a valid option.");
		}
	}

	public void retreiveCall() {
		if (checkAgentState()) {
			log.debug("retreving a call.");
			exe.retreiveCall();
		} else {
			log.debug("Trying to retreve a call but not a valid option.");
		}
	}

	public void reconnectCallAfterAssist() {
		if (checkAgentState()) {
			log.debug("reconnect after assist.");
			exe.reconnectCall();
		} else {
			log.debug("Trying to reconnect after assist but not a valid option.");
		}
	}

	public void makeReady() {
		if (checkAgentState()) {
			log.debug("Making ready");
			exe.makeReady();
		} else {
			log.debug("Button pressed but not a valid option");
		}
	}

	/**
	 * Gate for the call and state actions: true only when the handler is both connected and logged
	 * in. exe must already exist.
	 */
	protected boolean checkAgentState() {
		if (exe.isConnected() && exe.isLoggedIn()) {
			return true;
		} else {
			log.debug("Not connected or not logged in.");
			return false;
		}
	}

	/**
	 * This methods sends the message down to JavaScript to enable and disable
	 * buttons
	 * 
	 */
	public void buttonMaskChange() {
		ButtonState buttonState = exe.getButtonState();
		callJavaScript("buttonState", buttonState);
	}

	/**
	 * The overloads wrap text, one POJO or a list as the payload of a GeneralMessage with the
	 * given code, for the page's generalMessage function.
	 */
	public void generalMessage(int code, String message) {
		callJavaScript("generalMessage", new GeneralMessage(code, message));
	}
	public void generalMessage(int code, IAgentPOJO message) {
		callJavaScript("generalMessage", new GeneralMessage(code, message));
	}
	private void generalMessage(int code, ArrayList<IAgentPOJO> message) {
		callJavaScript("generalMessage", new GeneralMessage(code, message));
	}

	private void sendAgentStatsMessage(List<IAgentPOJO> message) {
		callJavaScript("agentStatsMessage", new GeneralMessage(AGENT_STATS_CODE, message));
	}

	private void sendSGStatsMessage(List<IAgentPOJO> message) {
		log.debug("SG Message sent on agent queue");
		callJavaScript("sgStatsMessage", new GeneralMessage(SG_STATS_CODE, message));
	}

	/**
	 * Drops a message whose text equals the last one sent less than SAME_ERROR_INTERVAL_MSC ago. A
	 * dropped repeat does not restart the window. Example: the same text at 0 ms and 1000 ms is
	 * sent once; at 3000 ms it is sent again, since 3000 is not below 2500.
	 */
	public void errorMessage(int fCode, int pCode, String message) {
		log.info("errorMessage:" + message + " -- " + lastErrorMessage);
		if (lastErrorMessage != null) {
			if (lastErrorMessage.equals(message)) {
				long now = System.currentTimeMillis();
				if (now - lastErrorTime < SAME_ERROR_INTERVAL_MSC) {
					log
							.debug("Not Going to send error message to FE, same error was sent within "
									+ SAME_ERROR_INTERVAL_MSC
									+ " mscs. "
									+ message);
					return;
				}
			}
		}
		lastErrorMessage = message;
		lastErrorTime = System.currentTimeMillis();
		log.debug(fCode + ":FailureCode:" + pCode);
		GeneralMessage gm = new GeneralMessage(fCode, "FailureCode:" + fCode
				+ " Code:" + pCode + " Msg:" + message);
		log.debug("FailureCode:" + gm.getXML());
		log.debug("FailureCode:" + gm.getMessage());
		callJavaScript("errorMessage", gm);
	}

	public void loginFailed(int code, String msg) {
		loginFailed = true;
		// Example: (12, "bad pwd") sends "CTI Code:12. Error Message:bad pwd" as LOGIN_FAILURE_CODE.
		generalMessage(LOGIN_FAILURE_CODE, "CTI Code:" + code + ". Error Message:" + msg);
	}

	public void dbAgentDataChange(List<CiscoAgent> agents) {
		// not used
	}

	public void stateChange(CiscoAgent ca) {
		// not used
	}

	public void listChange(String calledBy) {
		// not used
	}

	public Date getCallStartTime() {
		return callStartTime;
	}

	public void setCallStartTime(Date callStartTime) {
		this.callStartTime = callStartTime;
	}

	public void callBegin() {
		log.debug("about to fir call begin event");
		generalMessage(CALL_BEGIN_CODE, exe.getCallVariables());
		log.debug("call begine message fired");
	}

	/**
	 * The end message is queued on the Swing event thread and sent there after a 100 ms pause, so
	 * it comes after work already queued on that thread.
	 */
	public void callEnd() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				generalMessage(CALL_END_CODE, "callended");
				log.debug("call ended message fired");
			}
		});
	}

	public void agentStatsChange() {
		Vector<IAgentPOJO> stats = AgentStatsHandler.getAgentStats();
		sendAgentStatsMessage(stats);
	}

	public void sgStatsChange() {
		Vector<IAgentPOJO> stats = SGStatsHandler.getSGStats();
		sendSGStatsMessage(stats);
	}

	public void connectionClosed() {
		generalMessage(CONNECTION_CLOSED, "ConnectionClosed");
		log.debug("connectionClosed message fired");
	}

	/**
	 * The page is told first; reconnect then logs out if possible, disconnects and queues a fresh
	 * connection.
	 */
	public void connectionCorrupt() {
		log.warn("Got a event for corrupted session, doing a disconnect.");
		generalMessage(CONNECTION_CORRUPT, "CONNECTION CORRUPT");
		reconnect();
	}

	/**
	 * Outbound preview and callback events are dropped unless the outbound parameter was "true".
	 */
	public void outboundPreviewCall(OutBoundCall outboundCall) {
		if(!ctiOsDetails.isOutboundEnabled()) {
			return;
		}
		generalMessage(OUTBOUND_PREVIEW_CALL, outboundCall);
	}

	public void enableOutBoundCallback(IAgentPOJO pojo) {
		if(!ctiOsDetails.isOutboundEnabled()) {
			return;
		}
		generalMessage(OUTBOUND_ENABLE_CALL_BACK, pojo);		
	}
	public void rtpStarted() {		
		generalMessage(CALL_RTP_STARTED, exe.getCallVariables());
	}

	public void rtpStoped() {
		generalMessage(CALL_RTP_STOPED, exe.getCallVariables());
		
	}

	/**
	 * Each page call passes a single argument, the POJO's XML string. A Throwable from the page
	 * call, including a null window before loadData, is logged and not thrown to the caller.
	 */
	private void callJavaScript(String methodName, IAgentPOJO pojo) {
		log.trace("JavaScript:" + methodName + " -- " + pojo.getXML());
		try {
			javascriptWindow.call(methodName, new Object[] { pojo.getXML() });
		} catch (Throwable e) {
			log
					.error("Unable to call javascript method:" + methodName
							+ " with parameters:" + pojo + " Error:"
							+ e.getMessage());
		}
	}

	public void chatMessageRcvd(ChatMessage chatMessage) {
		log.debug("chat Message sent to agent.");
		callJavaScript("chatMessage", chatMessage);
	}
}
