/*
 * Stand-in for the CTI server's client library (CIL): receives every event of a session.
 */
package com.cisco.cti.ctios.cil;

public interface IGenericEvents {

	void OnEvent(int iEventID, Arguments rArgs);
}
