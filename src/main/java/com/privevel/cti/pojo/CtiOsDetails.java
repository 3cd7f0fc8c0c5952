/*
 * Connection settings for a CTI OS server pair, side A and side B, each with an address and a port
 * kept as strings. It also holds a heartbeat value, transfer and conference types and an outbound
 * flag. validate reports whether the required values are present.
 */
package com.privevel.cti.pojo;

public class CtiOsDetails {

	private String ctiOSIpSideA;
	private String ctiOSIpSideB;
	private String ctiOSPortSideA;
	private String ctiOSPortSideB;
	private String heartBeat;
	/**
	 * Both types start as "SS" and stay so unless a setter replaces them.
	 */
	private String transferType = "SS";
	private String conferenceType = "SS";
	private boolean outboundEnabled;

	public boolean isOutboundEnabled() {
		return outboundEnabled;
	}

	public void setOutboundEnabled(boolean outboundEnabled) {
		this.outboundEnabled = outboundEnabled;
	}

	public String getTransferType() {
		return transferType;
	}

	public void setTransferType(String transferType) {
		this.transferType = transferType;
	}

	public String getConferenceType() {
		return conferenceType;
	}

	public void setConferenceType(String conferenceType) {
		this.conferenceType = conferenceType;
	}

	public String getCtiOSIpSideA() {
		return ctiOSIpSideA;
	}

	public void setCtiOSIpSideA(String ctiOSIpSideA) {
		this.ctiOSIpSideA = ctiOSIpSideA;
	}

	public String getCtiOSIpSideB() {
		return ctiOSIpSideB;
	}

	public void setCtiOSIpSideB(String ctiOSIpSideB) {
		this.ctiOSIpSideB = ctiOSIpSideB;
	}

	public String getCtiOSPortSideA() {
		return ctiOSPortSideA;
	}

	public void setCtiOSPortSideA(String ctiOSPortSideA) {
		this.ctiOSPortSideA = ctiOSPortSideA;
	}

	public String getCtiOSPortSideB() {
		return ctiOSPortSideB;
	}

	public void setCtiOSPortSideB(String ctiOSPortSideB) {
		this.ctiOSPortSideB = ctiOSPortSideB;
	}

	public String getHeartBeat() {
		return heartBeat;
	}

	public void setHeartBeat(String heartBeat) {
		this.heartBeat = heartBeat;
	}

	@Override
	public String toString() {
		// Transfer and conference types are left out of this text.
		StringBuffer buffer = new StringBuffer();
		buffer.append("ctiOSIpSideA =  " + ctiOSIpSideA);
		buffer.append(" , ctiOSIpSideB =  " + ctiOSIpSideB);
		buffer.append(" , ctiOSPortSideA =  " + ctiOSPortSideA);
		buffer.append(" , ctiOSPortSideB =  " + ctiOSPortSideB);
		buffer.append(" , heartBeat =  " + heartBeat);
		buffer.append(" , outbound =  " + outboundEnabled);

		return buffer.toString();
	}

	/**
	 * The two types and the outbound flag are not checked, so a null transfer type still passes.
	 */
	public boolean validate() {
		// only checks that the values are present, not their format.
		return ctiOSIpSideA != null && ctiOSIpSideB != null && ctiOSPortSideA != null && ctiOSPortSideB != null
				&& heartBeat != null;
	}

}
