/*
 * Stand-in for the CTI server's client library (CIL): what an agent and a call share, their
 * properties and the requests that they send through their session.
 */
package com.cisco.cti.ctios.cil;

public class CtiOsObject {

	protected final CtiOsSession session;
	protected final Arguments properties = new Arguments();

	CtiOsObject(CtiOsSession session) {
		this.session = session;
	}

	/** Sends the request with its arguments and this object's id; 1 when it was sent. */
	protected int request(String name, Arguments args) {
		Arguments sent = new Arguments();
		sent.Merge(args);
		if (properties.IsValid(468)) {
			sent.SetValue(468, properties.GetValue(468));
		}
		return session.send(name, sent);
	}

	public String GetValueString(Object key) {
		return properties.GetValueString(key);
	}

	public Integer GetValueIntObj(Object key) {
		return properties.GetValueIntObj(key);
	}

	public Boolean GetValueBoolObj(Object key) {
		return properties.GetValueBoolObj(key);
	}

	public Object GetValue(Object key) {
		return properties.GetValue(key);
	}

	public String DumpProperties() {
		return properties.DumpArgs();
	}
}
