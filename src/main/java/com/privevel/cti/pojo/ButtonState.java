/*
 * Holds twelve on/off flags for the call-control buttons and renders them as XML. A new instance
 * has every flag false. Each setter changes one flag, and setAllDisabled resets them all. getXML,
 * which toString also returns, writes each flag as 1 or 0 in a fixed order that differs from the
 * field order.
 */
package com.privevel.cti.pojo;

import java.io.Serializable;

public class ButtonState implements Serializable, IAgentPOJO {

	/**
	 * Each flag maps to one element in getXML; a flag added here also needs a line in
	 * setAllDisabled and in getXML to be reset and shown.
	 */
	private boolean readyEnabled;
	private boolean holdEnabled;
	private boolean unHoldEnabled;
	private boolean assistRetreiveEnabled;
	private boolean transferEnabled;
	private boolean logoutEnabled;
	private boolean releaseEnabled;
	private boolean answerEnabled;
	private boolean loginEnabled;
	private boolean notReadyEnabled;
	private boolean assistEnabled;
	private boolean confEnabled;

	/**
	 * @return the assistRetreiveEnabled
	 */
	public boolean isAssistRetreiveEnabled() {

		return assistRetreiveEnabled;
	}

	/**
	 * @param assistRetreiveEnabled
	 *            the assistRetreiveEnabled to set
	 */
	public void setAssistRetreiveEnabled(boolean assistRetreiveEnabled) {

		this.assistRetreiveEnabled = assistRetreiveEnabled;
	}

	public boolean isConfEnabled() {

		return confEnabled;
	}

	public void setConfEnabled(boolean confEnabled) {

		this.confEnabled = confEnabled;
	}

	public boolean isAssistEnabled() {

		return assistEnabled;
	}

	public void setAssistEnabled(boolean assistEnabled) {

		this.assistEnabled = assistEnabled;
	}

	public boolean isTransferEnabled() {

		return transferEnabled;
	}

	public void setTransferEnabled(boolean transferEnabled) {

		this.transferEnabled = transferEnabled;
	}

	public boolean isUnHoldEnabled() {

		return unHoldEnabled;
	}

	public void setUnHoldEnabled(boolean unHoldEnabled) {

		this.unHoldEnabled = unHoldEnabled;
	}

	public boolean isHoldEnabled() {

		return holdEnabled;
	}

	public void setHoldEnabled(boolean holdEnabled) {

		this.holdEnabled = holdEnabled;
	}

	public boolean isReleaseEnabled() {

		return releaseEnabled;
	}

	public void setReleaseEnabled(boolean releaseEnabled) {

		this.releaseEnabled = releaseEnabled;
	}

	public boolean isAnswerEnabled() {

		return answerEnabled;
	}

	public void setAnswerEnabled(boolean answerEnabled) {

		this.answerEnabled = answerEnabled;
	}

	public boolean isReadyEnabled() {

		return readyEnabled;
	}

	public void setReadyEnabled(boolean readyEnabled) {

		this.readyEnabled = readyEnabled;
	}

	public boolean isLogoutEnabled() {

		return logoutEnabled;
	}

	public void setLogoutEnabled(boolean logoutEnabled) {

		this.logoutEnabled = logoutEnabled;
	}

	public boolean isLoginEnabled() {

		return loginEnabled;
	}

	/**
	 * Clears every flag.
	 */
	public void setAllDisabled() {

		// Afterwards the XML shows twelve zeros, the same as a freshly built instance.
		loginEnabled = false;
		assistRetreiveEnabled = false;
		logoutEnabled = false;
		readyEnabled = false;
		notReadyEnabled = false;
		holdEnabled = false;
		unHoldEnabled = false;
		transferEnabled = false;
		releaseEnabled = false;
		answerEnabled = false;
		assistEnabled = false;
		confEnabled = false;
	}

	public void setLoginEnabled(boolean loginEnabled) {

		this.loginEnabled = loginEnabled;
	}

	public boolean isNotReadyEnabled() {

		return notReadyEnabled;
	}

	public void setNotReadyEnabled(boolean notReadyEnabled) {

		this.notReadyEnabled = notReadyEnabled;
	}

	/**
	 * @see Object#toString()
	 */
	@Override
	public String toString() {

		// Returning the XML makes logged instances show the same text a consumer receives.
		return getXML();
	}

	/**
	 * Element names match the field names and every element is always present, e.g. with only
	 * ready set the buttonstate element holds readyEnabled with 1 followed by eleven elements
	 * holding 0.
	 */
	public String getXML() {

		StringBuffer buffer = new StringBuffer();
		buffer.append("<buttonstate>");
		buffer.append("<readyEnabled>" + (readyEnabled ? "1" : "0") + "</readyEnabled>");

		buffer.append("<logoutEnabled>" + (logoutEnabled ? "1" : "0") + "</logoutEnabled>");
		buffer.append("<holdEnabled>" + (holdEnabled ? "1" : "0") + "</holdEnabled>");
		buffer.append("<unHoldEnabled>" + (unHoldEnabled ? "1" : "0") + "</unHoldEnabled>");
		buffer.append("<assistRetreiveEnabled>" + (assistRetreiveEnabled ? "1" : "0") + "</assistRetreiveEnabled>");
		buffer.append("<transferEnabled>" + (transferEnabled ? "1" : "0") + "</transferEnabled>");
		buffer.append("<releaseEnabled>" + (releaseEnabled ? "1" : "0") + "</releaseEnabled>");
		buffer.append("<answerEnabled>" + (answerEnabled ? "1" : "0") + "</answerEnabled>");
		buffer.append("<loginEnabled>" + (loginEnabled ? "1" : "0") + "</loginEnabled>");
		buffer.append("<notReadyEnabled>" + (notReadyEnabled ? "1" : "0") + "</notReadyEnabled>");
		buffer.append("<assistEnabled>" + (assistEnabled ? "1" : "0") + "</assistEnabled>");
		buffer.append("<confEnabled>" + (confEnabled ? "1" : "0") + "</confEnabled>");
		buffer.append("</buttonstate>");

		return buffer.toString();
	}
}
