/*
 * Stand-in for the CTI server's client library (CIL): the enumeration interfaces that the project
 * implements. It uses none of their members, so they are empty.
 */
package com.cisco.cti.ctios.cil;

public interface CtiOs_Enums {

	interface CilError {
	}

	interface EventID {
	}

	interface CallConnectionStatus {
	}

	interface AgentState {
	}

	interface ButtonEnablement {
	}

	interface SubscriberList {
	}
}
