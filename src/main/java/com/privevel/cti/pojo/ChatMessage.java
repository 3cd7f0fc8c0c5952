/*
 * Holds the sender, recipient and text of a chat message as three independent strings and renders
 * them two ways: a readable line through toString and nested XML through getXML, the form it
 * shares with the other IAgentPOJO types.
 */
package com.privevel.cti.pojo;

import java.io.Serializable;

/**
 * A chat message between two agents: who sent it, who gets it and its text.
 */
public class ChatMessage implements Serializable, IAgentPOJO {

	private static final long serialVersionUID = 1L;

	private String source;
	private String destination;
	private String message;

	public String getSource() {

		return source;
	}

	public void setSource(String source) {

		this.source = source;
	}

	public String getDestination() {

		return destination;
	}

	public void setDestination(String destination) {

		this.destination = destination;
	}

	public String getMessage() {

		return message;
	}

	public void setMessage(String message) {

		this.message = message;
	}

	@Override
	public String toString() {

		StringBuffer buffer = new StringBuffer();
		buffer.append("source =  " + source);
		buffer.append(" , destination =  " + destination);
		buffer.append(" , message =  " + message);

		return buffer.toString();
	}

	/**
	 * Writes source, destination and message in that fixed order inside chatmessage; string
	 * concatenation turns a null field into the text null rather than failing.
	 */
	public String getXML() {

		StringBuffer buffer = new StringBuffer();
		buffer.append("<chatmessage>");
		buffer.append("<source>" + source + "</source>");
		buffer.append("<destination>" + destination + "</destination>");
		buffer.append("<message>" + message + "</message>");
		buffer.append("</chatmessage>");

		return buffer.toString();
	}
}
