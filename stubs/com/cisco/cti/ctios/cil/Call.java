/*
 * Stand-in for the CTI server's client library (CIL): a call that events named. Its properties
 * are also its call data and context.
 */
package com.cisco.cti.ctios.cil;

public class Call extends CtiOsObject {

	boolean ended;

	Call(CtiOsSession session) {
		super(session);
	}

	public Arguments GetCallData() {
		return properties;
	}

	public Arguments GetCallContext() {
		return properties;
	}

	public int SetCallData(Arguments args) {
		properties.Merge(args);
		return request("SetCallData", args);
	}

	public int Answer(Arguments args) {
		return request("Answer", args);
	}

	public int Hold(Arguments args) {
		return request("Hold", args);
	}

	public int Retrieve(Arguments args) {
		return request("Retrieve", args);
	}

	public int Reconnect(Arguments args) {
		return request("Reconnect", args);
	}

	public int ClearConnection(Arguments args) {
		return request("ClearConnection", args);
	}

	public int SingleStepTransfer(Arguments args) {
		return request("SingleStepTransfer", args);
	}

	public int SingleStepConference(Arguments args) {
		return request("SingleStepConference", args);
	}

	public int MakeConsultCall(Arguments args) {
		return request("MakeConsultCall", args);
	}
}
