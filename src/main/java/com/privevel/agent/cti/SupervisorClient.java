/*
 * Supervisor variant of the agent applet that adds an agents-list request and forced state changes
 * on other agents, all sent through the inherited exe object.
 */
package com.privevel.agent.cti;

import com.privevel.cti.exceptions.NoServerConnectionException;
import com.privevel.cti.exceptions.UserNotLoggedInException;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class SupervisorClient extends AgentClientApplet {

	private static Logger log = Logger.getLogger(SupervisorClient.class);

	private static final long serialVersionUID = 1L;

	@Override
	public void init() {

		super.init();

	}

	public void registerForAgentsList() {
		log.debug("registerForAgentsList.");

		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				// The request goes out one second after the task starts; this sleep runs on the
				// Swing event thread, so other queued UI work waits meanwhile.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				try {
					exe.retreiveAgentsList();
				} catch (NoServerConnectionException e) {
					errorMessage(INTERNAL_ERROR, INTERNAL_ERROR, "No connection to CTI Server.");
				} catch (UserNotLoggedInException e) {
					errorMessage(INTERNAL_ERROR, INTERNAL_ERROR, "User Not logged In, trying to retreive agent list.");
				}
			}

		});
	}

	public void supMakeReady(String agentUniqueId) {

		// The forced change is sent only when the inherited checkAgentState() returns true;
		// otherwise it is just logged at debug level.
		if (this.checkAgentState())
			exe.forceReadyOnAgent(agentUniqueId);
		else
			log.debug("Not a valid option for supervisor to make an agent ready");
	}

	public void supMakeNotReady(String agentUniqueId) {

		if (this.checkAgentState())
			exe.forceNotReadyOnAgent(agentUniqueId);
		else
			log.debug("Not a valid option for supervisor to make an agent not ready");
	}

	public void supLogout(String agentUniqueId) {

		if (this.checkAgentState())
			exe.forceLogoutOnAgent(agentUniqueId);
		else
			log.debug("Not a valid option for supervisor to make an agent logout");
	}
}
