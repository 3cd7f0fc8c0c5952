package com.privevel.cti.utils;

import com.privevel.cti.pojo.ChatMessage;
import com.privevel.cti.pojo.CiscoAgent;
import com.privevel.cti.pojo.IAgentPOJO;
import com.privevel.cti.pojo.OutBoundCall;

import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * This is the main action listener between agent UI and thread listening to
 * cisco. Every event going out or in to applet goes via this monitor.
 * 
 */
public class AppEventMonitor
{
	private static Logger log = Logger.getLogger(AppEventMonitor.class);
	/**
	 * For thread safe singleton
	 */
	private static AppEventMonitor thisInstance;
	/**
	 * One-element array used only as the lock object for creating the singleton.
	 */
	private static Byte[] justForLock = new Byte[1];
	/**
	 * Static and shared by every caller. There is no way to remove a listener, so a
	 * registration lasts for the life of the class.
	 */
	private static Vector<AppEventListener> listeners = new Vector<AppEventListener>();

	private AppEventMonitor()
	{

	}

	/** 
	 * Singleton AppEventMonitor
	 */
	public static AppEventMonitor getInstance()
	{
		// The first test skips the lock once the instance exists. The second test, inside the
		// lock, stops two threads that both saw null from each creating an instance.
		if (thisInstance == null)
		{
			synchronized (justForLock)
			{
				if (thisInstance == null)
				{
					thisInstance = new AppEventMonitor();
				}
			}
		}
		return thisInstance;
	}
	
	/**
	 * Just a provision to add multiple listeners.
	 * @param ctiEventListener
	 */
	public void addListener(AppEventListener ctiEventListener) {
		// The duplicate test uses equals, so each listener is notified at most once per event.
		if(!listeners.contains(ctiEventListener)) {
			listeners.add(ctiEventListener);
		}else {
			log.info("This listener is already registered");
		}
	
	}
	/**
	 * Fired when team list is received or updated 
	 * @param calledBy
	 */
	public void fireListUpdateEvent(final String calledBy)
	{
		// Each listener gets its own Runnable queued on the Swing event thread. This method
		// returns before any listener runs, and the runnables are queued in registration order.
		// Every fire method below follows the same pattern.
		for (final AppEventListener eventListener : listeners)
		{
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					// A Vector accepts null, and addListener would register null once, so null
					// entries are skipped when the event runs.
					if(eventListener!=null){
						eventListener.listChange(calledBy);
					}}});
		}
	}

	
	/**
	 * Fired when button mask changes
	 */
	public void fireButtonMaskChangeEvent()
	{
		for (final AppEventListener eventListener : listeners)
		{
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					if(eventListener!=null){
						eventListener.buttonMaskChange();
					}}});
		}
	}

	/**
	 * Fired when connection is terminated
	 */
	public void fireConnectionClosedEvent()
	{
		for (final AppEventListener eventListener : listeners)
		{
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					if(eventListener!=null){
						eventListener.connectionClosed();
					}}});
		}
	}

	public void fireLoginFailed(final int code,final String msg)
	{
		for (final AppEventListener eventListener : listeners)
		{
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					if(eventListener!=null){
						eventListener.loginFailed(code,msg);
					}}});
		}
	}
	
	/**
	 * Call this when connection is corrupt
	 */
	public void fireConnectionCorrupt()
	{
		for (final AppEventListener eventListener : listeners)
		{
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					if(eventListener!=null){
						eventListener.connectionCorrupt();
					}}});
		}
	}

	public void fireErrorMessageEvent(final int fCode,final int pCode,final String message)
	{
		for (final AppEventListener eventListener : listeners)
		{
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					if(eventListener!=null){
						eventListener.errorMessage(fCode,pCode,message);
					}}});
		}
	}
	public void fireGeneralMessageEvent(final int fCode, final String message)
	{
		for (final AppEventListener eventListener : listeners)
		{
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					if(eventListener!=null){
						eventListener.generalMessage(fCode, message);
					}}});
		}
	}
	
	/**
	 * The same list reference reaches every listener later, on the event thread. Changes made to
	 * it after firing are seen by listeners that have not run yet.
	 */
	public void fireDBAgentDataChange(final List<CiscoAgent> agentsList){
		for (final AppEventListener eventListener : listeners)
		{
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					if(eventListener!=null){
						eventListener.dbAgentDataChange(agentsList);
					}}});
		}
	}

	public void fireCallBegin()
	{
		for (final AppEventListener eventListener : listeners)
		{
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					if(eventListener!=null){
						eventListener.callBegin();
					}}});
		}
	}

	public void fireCallEnded()
	{
			for (final AppEventListener eventListener : listeners)
				{
					SwingUtilities.invokeLater(new Runnable(){
						public void run() {
							if(eventListener!=null){
								eventListener.callEnd();
							}
						}
					});
				}
	}
	
	public void fireChatMessage(final ChatMessage cm)
	{
		for (final AppEventListener eventListener : listeners)
		{
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					if(eventListener!=null){
						eventListener.chatMessageRcvd(cm);
					}}});
		}
	}
	
	public void fireStateChangeEvent(final CiscoAgent ca)
	{	
		for (final AppEventListener eventListener : listeners)
		{
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					if(eventListener!=null){
						eventListener.stateChange(ca);
					}}});
		}
	}
	/** 
	 * Fired when agent is in proper 
	 * state to receive RTP stream from cisco
	 */
	public void fireRTPStartedEvent()
	{	
		for (final AppEventListener eventListener : listeners)
		{
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					if(eventListener!=null){
						eventListener.rtpStarted();
					}}});
		}
	}
	
	/**
	 * Fired when RTP stream from cisco is lost
	 * either by call drop etc.
	 */
	public void fireRTPStopedEvent()
	{	
		for (final AppEventListener eventListener : listeners)
		{
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					if(eventListener!=null){
						eventListener.rtpStoped();
					}}});
		}
	}
	
	/**
	 * This is called when server periodically 
	 * wants updated Agent statistics.
	 */
	public void fireAgentStats()
	{
		for (final AppEventListener eventListener : listeners)
		{
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					if(eventListener!=null){
						eventListener.agentStatsChange();
					}}});
		}
	}
	
	/**
	 * Every listener receives the same OutBoundCall object, so a change made by one listener is
	 * seen by the ones that run after it.
	 */
	public void fireOutboundPreviewCall(final OutBoundCall outboundCall)
	{
		for (final AppEventListener eventListener : listeners)
		{
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					if(eventListener!=null){
						eventListener.outboundPreviewCall(outboundCall);
					}}});
		}
	}
	
	public void fireOutboundCallbackEnabled(final IAgentPOJO valueObject)
	{
		for (final AppEventListener eventListener : listeners)
		{
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					if(eventListener!=null){
						eventListener.enableOutBoundCallback(valueObject);
					}}});
		}
	}
	
	/** 
	 * This is called when server periodically 
	 * wants updated SG statistics.
	 */
	public void fireSGStats(){
		for (final AppEventListener eventListener : listeners)
		{
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					if(eventListener!=null){
						eventListener.sgStatsChange();
					}}});
		}
	}
	}
