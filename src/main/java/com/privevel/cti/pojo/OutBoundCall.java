/*
 * Holds the details of an outbound call as a serializable bean and turns them into an XML reply.
 * Plain setters store the text fields. Each of the two Boolean flags has a text mirror that its
 * Boolean setter refills, while the text setter changes only the mirror. getXML reads every field
 * in a fixed order, and toString gives a short three-field summary for logging.
 */
package com.privevel.cti.pojo;

import java.io.Serializable;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * This POJO is sent back to connect server when outbound call occurred. 
 */
public class OutBoundCall implements Serializable, IAgentPOJO
{
	/**
	 * Fixed so that serialized instances stay readable across builds; changing it makes previously
	 * serialized objects fail to deserialize.
	 */
	private static final long serialVersionUID = -6044670445746932170L;
	private String mode; 
	private String baName; 
	private String buddyName; 
	private String baStatus; 
	private String baContact; 
	private String campaignName; 
	private String dialListID ;
	/**
	 * Kept in step with isCallBackEnabledStr only through setCallBackEnabled; setting the text
	 * field directly leaves this Boolean as it was.
	 */
	private Boolean isCallBackEnabled ; 
	private String isCallBackEnabledStr ; 
	private Boolean  isAcceptEnabled ; 
	private String isAcceptEnabledStr; 
	public Boolean getIsAcceptEnabled() {
		return isAcceptEnabled;
	}

	public void setIsAcceptEnabled(Boolean isAcceptEnabled) {
		this.isAcceptEnabled = isAcceptEnabled;
		// String concatenation renders the Boolean as true or false, and a null argument as null.
		this.isAcceptEnabledStr = isAcceptEnabled+"";
	}

	public String getIsAcceptEnabledStr() {
		return isAcceptEnabledStr;
	}

	/**
	 * Changes only the text form, so it can differ from getIsAcceptEnabled afterwards.
	 */
	public void setIsAcceptEnabledStr(String isAcceptEnabledStr) {
		this.isAcceptEnabledStr = isAcceptEnabledStr;
	}

	
	
	
	public String getIsCallBackEnabledStr() {
		return isCallBackEnabledStr;
	}

	public void setIsCallBackEnabledStr(String isCallBackEnabledStr) {
		this.isCallBackEnabledStr = isCallBackEnabledStr;
	}

	

	public Boolean getIsCallBackEnabled() {
		return isCallBackEnabled;
	}

	/**
	 * Named without the Is prefix that its getter has, so JavaBeans introspection does not pair
	 * the two as one property.
	 */
	public void setCallBackEnabled(Boolean isCallBackEnabled) {
		this.isCallBackEnabled = isCallBackEnabled;
		this.isCallBackEnabledStr =isCallBackEnabled+"";
	}

	public String getDialListID() {
		return dialListID;
	}

	public void setDialListID(String dialListID) {
		this.dialListID = dialListID;
	}

	public String getCampaignName() {
		return campaignName;
	}

	public void setCampaignName(String campaignName) {
		this.campaignName = campaignName;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getBaContact() {
		return baContact;
	}

	public void setBaContact(String baContact) {
		this.baContact = baContact;
	}

	public String getBaName() {
		return baName;
	}

	public void setBaName(String baName) {
		this.baName = baName;
	}

	public String getBuddyName() {
		return buddyName;
	}

	public void setBuddyName(String buddyName) {
		this.buddyName = buddyName;
	}

	public String getBaStatus() {
		return baStatus;
	}

	public void setBaStatus(String baStatus) {
		this.baStatus = baStatus;
	}

	@Override
	public String toString() {
		// Only three fields appear; mode, contact, campaign, dial list and the flags are left out.
		return "BaName:"+baName+",buddyName:"+buddyName+",BAStatus:"+baStatus;
	}
	
	
	public void apply() {
		
	}
	
	/**
	 * Builds the reply with a fixed element order. Text values are XML-escaped, and a null field
	 * is written as the word null.
	 */
	public String getXML() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<outboundcall>");
		buffer.append( "<mode>"+StringEscapeUtils.escapeXml(mode)+"</mode>");
		buffer.append( "<baName>"+StringEscapeUtils.escapeXml(baName)+"</baName>");
		buffer.append( "<buddyName>"+StringEscapeUtils.escapeXml(buddyName)+"</buddyName>");
		buffer.append( "<baStatus>"+StringEscapeUtils.escapeXml(baStatus)+"</baStatus>");
		buffer.append( "<baContact>"+StringEscapeUtils.escapeXml(baContact)+"</baContact>");
		buffer.append( "<campaignName>"+StringEscapeUtils.escapeXml(campaignName)+"</campaignName>");
		buffer.append( "<dialListID>"+StringEscapeUtils.escapeXml(dialListID)+"</dialListID>");
		// Booleans and their text mirrors go in without escaping, and a null Boolean prints as
		// null.
		buffer.append( "<isCallBackEnabled>"+isCallBackEnabled+"</isCallBackEnabled>");
		buffer.append( "<isCallBackEnabledStr>"+isCallBackEnabledStr+"</isCallBackEnabledStr>");
		buffer.append( "<isAcceptEnabled>"+isAcceptEnabled+"</isAcceptEnabled>");
		buffer.append( "<isAcceptEnabledStr>"+isAcceptEnabledStr+"</isAcceptEnabledStr>");
		buffer.append("</outboundcall>");
		return buffer.toString();
	}

}
