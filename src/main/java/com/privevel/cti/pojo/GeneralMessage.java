/*
 * Message envelope with a numeric code and at most one kind of payload shown in XML: text, a
 * single object, or a list of objects. getXML picks the first of these that is present, in that
 * order, so setting text hides any object or list in the output.
 */
package com.privevel.cti.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * GeneralMessage object
 */
public class GeneralMessage implements Serializable, IAgentPOJO {

	private static final long serialVersionUID = 3887959471188933733L;

	private int code;

	private String message;

	private IAgentPOJO objectToSend;
	
	private List<IAgentPOJO> messages;

	public GeneralMessage() {
		
	}
	/**
	 * @param code
	 * @param message
	 */
	public GeneralMessage(int code, String message) {
		
		this.code = code;
		this.message = message;
	}

	/**
	 * @param code
	 */
	public GeneralMessage(int code) {
		
		this.code = code;
		
	}

	public GeneralMessage(int code, IAgentPOJO message) {
		
		this.code = code;
		this.objectToSend = message;
	}

	public GeneralMessage(int code, List<IAgentPOJO> messages) {
		
		this.code = code;
		this.messages = messages;
	}
	
	public List<IAgentPOJO> getMessages() {
		
		return messages;
	}
	public void setMessages(List<IAgentPOJO> messages) {
		
		this.messages = messages;
	}
	
	/**
	 * @return Returns the code.
	 */
	public int getCode() {

		return code;
	}

	/**
	 * @param code
	 *            The code to set.
	 */
	public void setCode(int code) {

		this.code = code;
	}

	/**
	 * @return Returns the message.
	 */
	public String getMessage() {

		return message;
	}

	/**
	 * @param message
	 *            The message to set.
	 */
	public void setMessage(String message) {

		this.message = message;
	}

	/** @see Object#toString() */
	@Override
	public String toString() {

		StringBuffer buffer = new StringBuffer();
		buffer.append("code =  " + code);
		buffer.append(" , message =  " + message);
		// The list payload is not shown in this text.
		buffer.append(" , object =  " + objectToSend);

		return buffer.toString();
	}

	/**
	 * @return Returns the object to send.
	 */
	public Object getObjectToSend() {

		return objectToSend;
	}

	/**
	 * @param objectToSend
	 *            The object to send to set.
	 */
	public void setObjectToSend(IAgentPOJO objectToSend) {

		this.objectToSend = objectToSend;
	}

	/**
	 * 
	 * @see com.privevel.cti.pojo.IAgentPOJO#getXML()
	 */
	public String getXML() {

		StringBuffer buffer = new StringBuffer();
		buffer.append("<generalmessage>");
		buffer.append("<messagecode>" + code + "</messagecode>");
		// Blank or whitespace-only text counts as absent here, so an object payload is used
		// instead.
		String data = this.getStringMessageXML();
		if (data == null && objectToSend != null)
			data = objectToSend.getXML();
		
		// The list is reached only when text and object are both absent; an empty list still
		// yields an empty collectionitem element, e.g. code 5 gives messagecode 5 followed by an
		// empty collectionitem.
		if ( data == null && messages != null ) {
			data = "<collectionitem>";
			
			for ( IAgentPOJO pojo : messages ) {
				// A null element in the list makes getXML throw NullPointerException here.
				data+=pojo.getXML();
			}
			data +="</collectionitem>";
		}
		if ( data != null )
			buffer.append( data );
		
		buffer.append("</generalmessage>");
		return buffer.toString();
	}

	private String getStringMessageXML() {

		// Text is inserted without escaping and, once non-blank, is kept untrimmed.
		return message != null && message.trim().length() > 0 ? "<msgtext>" + message + "</msgtext>" : null;
	}
}
