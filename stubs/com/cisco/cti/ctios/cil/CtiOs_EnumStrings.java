/*
 * Stand-in for the CTI server's client library (CIL): agent state names, each behind one leading
 * character that the project drops.
 */
package com.cisco.cti.ctios.cil;

public class CtiOs_EnumStrings {

	private static final String[] STATES = { null, "eLogout", "eNotReady", "eReady", "eTalking",
			"eWrapUpNotReady", "eWrapUpReady" };

	public static String AgentStateToString(int iState) {
		return iState > 0 && iState < STATES.length ? STATES[iState] : null;
	}
}
