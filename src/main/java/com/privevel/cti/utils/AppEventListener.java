package com.privevel.cti.utils;

import com.privevel.cti.pojo.ChatMessage;
import com.privevel.cti.pojo.CiscoAgent;
import com.privevel.cti.pojo.IAgentPOJO;
import com.privevel.cti.pojo.OutBoundCall;

import java.util.List;

/**
 * This is kind of  a listener interface for all applet activities,
 * whether receiving call from cisco or sending some request TO cisco.
 * 
 */
public interface AppEventListener
{
	/**
	 * AppEventMonitor calls every method here on the Swing event dispatch thread, so
	 * implementations may update UI components directly.
	 */
	public void  listChange(String action);
	public void  stateChange(CiscoAgent ca);
	public void  buttonMaskChange();
	public void  errorMessage(int fCode,int pCode,String message);
	public void  loginFailed(int code,String msg);
	public void generalMessage(int fCode,String message);
	public void chatMessageRcvd(ChatMessage cm);
	public void  dbAgentDataChange(List<CiscoAgent> agentsList);
	public void agentStatsChange();
	public void sgStatsChange();
	public void callBegin();
	public void callEnd();
	public void connectionClosed();
	public void connectionCorrupt();
	public void outboundPreviewCall(OutBoundCall obc);
	public void enableOutBoundCallback(IAgentPOJO pojo);
	public void rtpStarted();
	public void rtpStoped();
}
