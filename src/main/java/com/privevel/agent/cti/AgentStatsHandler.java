/*
 * Turns the statistics block of a CTI event into labelled display values for the agent panel.
 * pushAgentStats defers the work to the Swing event thread. There it replaces the static
 * agentStats list with KeyValue entries for averages, counts, times, percentages and, when known,
 * the agent's state and time in that state, then fires the agent stats event on AppEventMonitor.
 * getAgentStats returns the list built last and is null before the first run. Most missing or
 * negative counters count as zero.
 */
package com.privevel.agent.cti;

import com.cisco.cti.ctios.cil.Arguments;
import com.cisco.cti.ctios.util.CtiOs_IKeywordIDs;
import com.privevel.cti.pojo.CiscoAgent;
import com.privevel.cti.pojo.IAgentPOJO;
import com.privevel.cti.pojo.KeyValue;
import com.privevel.cti.utils.AppEventMonitor;
import com.privevel.cti.utils.AppletUtility;

import java.text.MessageFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class AgentStatsHandler implements CtiOs_IKeywordIDs {

	
	/**
	 * Replaced by a new Vector on each run rather than cleared, so a list already returned by
	 * getAgentStats keeps its earlier entries.
	 */
	private static Vector<IAgentPOJO> agentStats;
	private static Logger log = Logger.getLogger(AgentStatsHandler.class);
	public AgentStatsHandler() {
	}
	
	public static Vector<IAgentPOJO> getAgentStats() {
		return agentStats;
	}
	/**
	 * Reads a nested Arguments from args under keyword 484; args and ciscoAgent are read later on
	 * the event thread, not during this call.
	 */
	public void pushAgentStats(final Arguments args, final CiscoAgent ciscoAgent) {
		SwingUtilities.invokeLater(new Runnable() {
			
			public void run() {
				
				final Arguments stats = (Arguments) args.GetValue(484);
				agentStats = new Vector<IAgentPOJO>();
		        
				Integer IOTime = null;
				Integer IHTime = null;
				Integer IOCalls = null;
				Integer IHCalls = null;
				Integer ILOTime = null;
				KeyValue kv = null;
				String value = null;
				Integer IVal = null;
				int iOTime;
				int iHTime;
				int iOCalls;
				int iHCalls;

				// ATT calculation
				double dAvgSec;
				{

					// Missing fields become -1 and then count as 0 in the sums. ATT is total time
					// over total calls, truncated to an int. Example: times 300 and 150 with calls
					// 4 and 5 give 450/9 = 50. A zero in either sum gives 0.
					iOTime = -1;
					iHTime = -1;
					iOCalls = -1;
					iHCalls = -1;

					IOTime = stats.GetValueIntObj(129);
					IHTime = stats.GetValueIntObj(134);
					IOCalls = stats.GetValueIntObj(128);
					IHCalls = stats.GetValueIntObj(133);

					iOTime = null != IOTime ? IOTime.intValue() : -1;
					iHTime = null != IHTime ? IHTime.intValue() : -1;
					iOCalls = null != IOCalls ? IOCalls.intValue() : -1;
					iHCalls = null != IHCalls ? IHCalls.intValue() : -1;

					int iVal1 = (iOTime >= 0 ? iOTime : 0) + (iHTime >= 0 ? iHTime : 0);
					int iVal2 = (iOCalls >= 0 ? iOCalls : 0) + (iHCalls >= 0 ? iHCalls : 0);

					dAvgSec = (0 != iVal1 && 0 != iVal2) ? (((double) iVal1)
							/ (double) iVal2) : 0.0;

					value = AppletUtility.toDateString((int)dAvgSec);
					kv = new KeyValue("ATT", value);
					agentStats.add(kv);
					
					//Adding status of the users
					if(ciscoAgent != null && ciscoAgent.getTimeEnteredInState() >0) {
						long timeEnteredState = ciscoAgent.getTimeEnteredInState();
						long tInState = new Date().getTime() - timeEnteredState;
					    tInState /= 1000;
					    long seconds = tInState % 60;
					    long totalMinutes = tInState / 60;
					    long minutes = totalMinutes % 60;
					    long totalHours = totalMinutes / 60;
					    long hours = totalHours % 24;
					    long days = totalHours / 24;
					    Object[] timeArgs = new Object[4];        
					    timeArgs[0] = new Long(days);        
					    timeArgs[1] = new Long(hours);        
					    timeArgs[2] = new Long(minutes);        
					    timeArgs[3] = new Long(seconds);
					    MessageFormat tformatter = null;
					    if(days > 0) {
					    	tformatter = new MessageFormat( "{0,number,00}d {1,number,00}:{2,number,00}:{3,number,00}");
					    } else {
					    	tformatter = new MessageFormat( "{1,number,00}:{2,number,00}:{3,number,00}");
					    }
					    
					    kv = new KeyValue("Status", ciscoAgent.getAgentState() + " " +  tformatter.format(timeArgs));
					    agentStats.add(kv);
					}
				}

				// Calls handled
				{

					iOCalls = -1;
					iHCalls = -1;

					IOCalls = stats.GetValueIntObj(128);
					IHCalls = stats.GetValueIntObj(133);

					iOCalls = (null != IOCalls) ? IOCalls.intValue() : -1;
					iHCalls = (null != IHCalls) ? IHCalls.intValue() : -1;

					// Sum of the same two call-count fields used as the ATT divisor.
					int iVal = (iOCalls >= 0 ? iOCalls : 0)
							+ (iHCalls >= 0 ? iHCalls : 0);

					value = Integer.toString(iVal);
					kv = new KeyValue("Handled", value);
					agentStats.add(kv);

				}

				// Calls on hold
				{

					iOCalls = -1;
					iHCalls = -1;

					IOCalls = stats.GetValueIntObj(131);
					IHCalls = stats.GetValueIntObj(136);
					iOCalls = (null != IOCalls) ? IOCalls.intValue() : -1;
					iHCalls = (null != IHCalls) ? IHCalls.intValue() : -1;

					int iVal = (iOCalls >= 0 ? iOCalls : 0)
							+ (iHCalls >= 0 ? iHCalls : 0);

					value = Integer.toString(iVal);
					kv = new KeyValue("Hold", value);
					agentStats.add(kv);
				}
				
				//outcallsMade
				{
					iOCalls = -1;
					
					IOCalls = stats.GetValueIntObj(128);
					
					iOCalls = (null != IOCalls) ? IOCalls.intValue() : -1;
					
					// Uses only the first of the two call-count fields summed for Handled.
					int iVal = (iOCalls >= 0 ? iOCalls : 0);				
					
					value = Integer.toString(iVal);
					kv = new KeyValue("OutCalls", value);
					agentStats.add(kv);
				}
				
				//set Q value
				{
					iOCalls = -1;
					
					IOCalls = stats.GetValueIntObj(102);
					
					iOCalls = (null != IOCalls) ? IOCalls.intValue() : -1;
					
					int iVal = (iOCalls >= 0 ? iOCalls : 0);
					log.debug("IN Q " + iVal);
					value = Integer.toString(iVal);
					kv = new KeyValue("InQueue", value);
					agentStats.add(kv);
				}
				
				//set Q on Router value
				{
					iOCalls = -1;
					
					IOCalls = stats.GetValueIntObj(329);
					
					iOCalls = (null != IOCalls) ? IOCalls.intValue() : -1;
					
					int iVal = (iOCalls >= 0 ? iOCalls : 0);
					log.debug("IN Q Router " + iVal);
					value = Integer.toString(iVal);
					kv = new KeyValue("InQueueR", value);
					agentStats.add(kv);
				}

				//calculte ready time
				{
					IVal = stats.GetValueIntObj(125);
					// Ready and NotReady times are clamped to 0 when missing or negative, before
					// the logged-in fallback adds them.
					int readyTime = (null != IVal && IVal.intValue() >= 0) ? IVal.intValue() : 0;
					value = AppletUtility.toDateString(readyTime);
					kv = new KeyValue("Ready", value);
					agentStats.add(kv);
					
					IVal = stats.GetValueIntObj(127);
					int notReadyTime =  (null != IVal && IVal.intValue() >= 0) ? IVal.intValue() : 0;
					value = AppletUtility.toDateString(notReadyTime);
					kv = new KeyValue("NotReady", value);
					agentStats.add(kv);
					
					ILOTime = stats.GetValueIntObj(126);
					
					// A missing or negative logged-in time is displayed as ready plus not-ready time.
					int iLOTime =  (null != ILOTime) ? ILOTime.intValue() : -1;
					value = AppletUtility.toDateString(iLOTime >= 0 ? iLOTime : 0);
					
					if(iLOTime < 0) {
						iLOTime = notReadyTime + readyTime;					
						value = AppletUtility.toDateString(iLOTime >= 0 ? iLOTime : 0);
					}
					kv = new KeyValue("LoggedIn", value);
					agentStats.add(kv);
					
					// Percentages are taken against ILOTime as received, not the fallback total,
					// so a missing value gives "0%" from getPerc.
					kv = new KeyValue("ReadyPerc", getPerc(ILOTime, readyTime));
					agentStats.add(kv);
					kv = new KeyValue("NotReadyPerc", getPerc(ILOTime, notReadyTime));
					agentStats.add(kv);
					
				}
				
				//talking
				{
					IOTime = stats.GetValueIntObj(129);
					IHTime = stats.GetValueIntObj(134);
					
					iOTime = null != IOTime ? IOTime.intValue() : -1;
					iHTime = null != IHTime ? IHTime.intValue() : -1;
					
					// The same two time fields as ATT, summed without dividing; its share of
					// logged-in time becomes TalkingPerc.
					int iVal = (iOTime >= 0 ? iOTime : 0) + (iHTime >= 0 ? iHTime : 0);
					
					value = AppletUtility.toDateString(iVal);
					kv = new KeyValue("Talking", value);
					agentStats.add(kv);
					kv = new KeyValue("TalkingPerc", getPerc(ILOTime, iVal));
					agentStats.add(kv);
				}
				
				//AHT
				{
					// Built like ATT but from a different pair of time fields, divided by the same
					// two call counts.
					IOTime = stats.GetValueIntObj(130);
					IHTime = stats.GetValueIntObj(135);
					IOCalls = stats.GetValueIntObj(128);
					IHCalls = stats.GetValueIntObj(133);

					iOTime = null != IOTime ? IOTime.intValue() : -1;
					iHTime = null != IHTime ? IHTime.intValue() : -1;
					iOCalls = null != IOCalls ? IOCalls.intValue() : -1;
					iHCalls = null != IHCalls ? IHCalls.intValue() : -1;

					int iVal1 = (iOTime >= 0 ? iOTime : 0) + (iHTime >= 0 ? iHTime : 0);
					int iVal2 = (iOCalls >= 0 ? iOCalls : 0) + (iHCalls >= 0 ? iHCalls : 0);

					dAvgSec = (0 != iVal1 && 0 != iVal2) ? (((double) iVal1)
							/ (double) iVal2) : 0.0;

					value = AppletUtility.toDateString((int)dAvgSec);
					kv = new KeyValue("AHT", value);
					agentStats.add(kv);
					
				}
				// Fired only after every entry has been added, still on the event thread.
				AppEventMonitor.getInstance().fireAgentStats();
			}

			

			
		});
		
	}

	
	/**
	 * Returns "0%" when either value is null or 0. Otherwise the result is truncated; for
	 * example, 1800 of 7200 gives "25%".
	 */
	private static String getPerc(Integer loggedInTime, Integer otherFieldTime) {
		if(loggedInTime == null || otherFieldTime == null || otherFieldTime == 0 || loggedInTime == 0) {
			return "0%";
		}
		// The quotient in this log line is integer division and is used only for logging.
		log.debug("getPerc " + loggedInTime + " - " + otherFieldTime + " -- " + otherFieldTime/loggedInTime); 
		double ot = otherFieldTime;
		double lt = loggedInTime;
		int percent = (int)((ot/lt)*100);
		return percent + "%";
	}
}
