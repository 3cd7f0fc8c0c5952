/*
 * Plain holder for one agent's details, with identity defined by agentID alone. equals and
 * hashCode use only that field, so two instances with the same ID but different state count as the
 * same agent in collections. toString gives a readable line for logs and getXML a tagged form, and
 * the two cover different fields.
 */
package com.privevel.cti.pojo;

import java.io.Serializable;

// represents Agent object from cisco system with important data about agent.
public class CiscoAgent implements Serializable, IAgentPOJO {

	private String peripheralID; // peripheral id
	private String agentState; // agent current state
	/**
	 * Numeric form kept beside the agentState text; both are set separately and nothing here keeps
	 * them in step.
	 */
	private int agentStateInt;
	private String stateDuration; // tot amount of time in the current state
	private String agentExtension; // agent phone extension
	private String agentID; // agent ID
	private String agentInstrument; // physical address, may be different then extension
	private String supervisorID;
	private String uniqueObjectID;
	private String name; // agent name
	/**
	 * Stored as given and written raw by getXML; toString leaves it out.
	 */
	private long timeEnteredInState;

	public String getPeripheralID() {

		return peripheralID;
	}

	public void setPeripheralID(String peripheralID) {

		this.peripheralID = peripheralID;
	}

	public String getAgentState() {

		return agentState;
	}

	public void setAgentState(String agentState) {

		this.agentState = agentState;
	}

	public String getStateDuration() {

		return stateDuration;
	}

	public void setStateDuration(String stateDuration) {

		this.stateDuration = stateDuration;
	}

	public String getAgentExtension() {

		return agentExtension;
	}

	public void setAgentExtension(String agentExtension) {

		this.agentExtension = agentExtension;
	}

	public String getAgentID() {

		return agentID;
	}

	public void setAgentID(String agentID) {

		this.agentID = agentID;
	}

	public String getAgentInstrument() {

		return agentInstrument;
	}

	public void setAgentInstrument(String agentInstrument) {

		this.agentInstrument = agentInstrument;
	}

	public String getSupervisorID() {

		return supervisorID;
	}

	public void setSupervisorID(String supervisorID) {

		this.supervisorID = supervisorID;
	}

	public String getUniqueObjectID() {

		return uniqueObjectID;
	}

	public void setUniqueObjectID(String uniqueObjectID) {

		this.uniqueObjectID = uniqueObjectID;
	}

	public String getName() {

		return name;
	}

	public void setName(String name) {

		this.name = name;
	}

	/** @see Object#equals(Object) */
	@Override
	public boolean equals(Object obj) {

		// Any object that is not a CiscoAgent, null included, is unequal.
		if (!(obj instanceof CiscoAgent))
			return false;

		// The null test on the other ID means an agent whose agentID is null equals no agent,
		// itself included, while hashCode gives such agents 0.
		return ((CiscoAgent) obj).getAgentID() != null && ((CiscoAgent) obj).getAgentID().equals(getAgentID());
	}

	/** Agents equal by agentID hash alike. */
	@Override
	public int hashCode() {

		return agentID == null ? 0 : agentID.hashCode();
	}

	@Override
	public String toString() {

		// Omits timeEnteredInState and agentStateInt; null fields print as the word null.
		StringBuffer buffer = new StringBuffer();
		buffer.append("peripheralID =  " + peripheralID);
		buffer.append(" , AgentState =  " + agentState);
		buffer.append(" , stateDuration =  " + stateDuration);
		buffer.append(" , agentExtension =  " + agentExtension);
		buffer.append(" , agentID =  " + agentID);
		buffer.append(" , agentInstrument =  " + agentInstrument);
		buffer.append(" , supervisorID =  " + supervisorID);
		buffer.append(" , UniqueObjectID =  " + uniqueObjectID);
		buffer.append(" , name =  " + name);

		return buffer.toString();
	}

	public long getTimeEnteredInState() {

		return timeEnteredInState;
	}

	public void setTimeEnteredInState(long timeEnteredInState) {

		this.timeEnteredInState = timeEnteredInState;
	}

	public int getAgentStateInt() {

		return agentStateInt;
	}

	public void setAgentStateInt(int agentStateInt) {

		this.agentStateInt = agentStateInt;
	}

	public String getXML() {

		// Values are appended without escaping and name is not written. A null field appears as
		// the text null, and several closing tags are followed by a space.
		return new StringBuilder().append("<CiscoAgent>").append("<peripheralid>").append(peripheralID)
				.append("</peripheralid>").append("<agentstate>").append(agentState).append("</agentstate>")
				.append("<stateduration>").append(stateDuration).append("</stateduration> ")
				.append("<agentextension>").append(agentExtension).append("</agentextension> ").append("<agentid>")
				.append(agentID).append("</agentid> ").append("<agentinstrument>").append(agentInstrument)
				.append("</agentinstrument> ").append("<timeenteredinstate>").append(timeEnteredInState)
				.append("</timeenteredinstate> ").append("<agentstateint>").append(agentStateInt)
				.append("</agentstateint> ").append("<supervisorid>").append(supervisorID).append("</supervisorid> ")
				.append("<uniqueobjectid>").append(uniqueObjectID).append("</uniqueobjectid> ").append("</CiscoAgent>")
				.toString();
	}
}
