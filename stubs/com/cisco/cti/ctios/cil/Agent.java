/*
 * Stand-in for the CTI server's client library (CIL): an agent, the session's own or a team
 * member that events named.
 */
package com.cisco.cti.ctios.cil;

public class Agent extends CtiOsObject {

	public Agent(CtiOsSession session, Arguments args) {
		super(session);
		properties.Merge(args);
	}

	public int GetAgentState() {
		Integer state = properties.GetValueIntObj(10);
		return state == null ? 0 : state;
	}

	public int Login(Arguments args) {
		return request("Login", args);
	}

	public int SetAgentState(Arguments args) {
		return request("SetAgentState", args);
	}

	public int RequestAgentTeamList(Arguments args) {
		return request("RequestAgentTeamList", args);
	}

	public int SendChatMessage(Arguments args) {
		return request("SendChatMessage", args);
	}

	public int EnableAgentStatistics(Arguments args) {
		return request("EnableAgentStatistics", args);
	}

	public int DisableAgentStatistics(Arguments args) {
		return request("DisableAgentStatistics", args);
	}

	public int EnableSkillGroupStatistics(Arguments args) {
		return request("EnableSkillGroupStatistics", args);
	}

	public int DisableSkillGroupStatistics(Arguments args) {
		return request("DisableSkillGroupStatistics", args);
	}

	public int RequestSupervisorAssist(Arguments args) {
		return request("RequestSupervisorAssist", args);
	}
}
