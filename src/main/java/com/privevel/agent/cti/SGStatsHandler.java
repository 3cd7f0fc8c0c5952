/*
 * Turns skill group statistics events into per-group lists of display values, kept in one static
 * list shared by every instance. setSGName caches group names by number. pushSGStats queues the
 * work on the Swing event thread. That task reads the nested statistics, defaults missing counters
 * to 0 and stores an average and two time strings. It then replaces or adds the group's entry and
 * notifies listeners through AppEventMonitor.fireSGStats.
 */
package com.privevel.agent.cti;

import com.cisco.cti.ctios.cil.Arguments;
import com.cisco.cti.ctios.util.CtiOs_IKeywordIDs;
import com.privevel.cti.pojo.IAgentPOJO;
import com.privevel.cti.pojo.KeyValue;
import com.privevel.cti.utils.AppEventMonitor;
import com.privevel.cti.utils.AppletUtility;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Collects skill group statistics per skill group and notifies listeners.
 */
public class SGStatsHandler implements CtiOs_IKeywordIDs {

	/**
	 * Static, and the getter hands out this live list, so every reader sees later updates in
	 * place.
	 */
	private static Vector<IAgentPOJO> sgStats = new Vector<IAgentPOJO>();

	public static Vector<IAgentPOJO> getSGStats() {
		return sgStats;
	}

	/**
	 * Per-instance name cache, consulted only when a statistics event carries no name.
	 */
	private Hashtable<Integer, String> sgNames = new Hashtable<Integer, String>();

	private static Logger log = Logger.getLogger(SGStatsHandler.class);

	/**
	 * <CODE>SGStatsHandler</CODE> Constructor.
	 */
	public SGStatsHandler() {
	}

	public void setSGName(Arguments args) {

		// Keyed by the same keyword that doPushSGStats reads as the group number; a repeated
		// number overwrites the earlier name.
		sgNames.put(args.GetValueIntObj(25), args.GetValueString(557));
	}

	/**
	 * pushSGStats method
	 * 
	 * @param args
	 */
	public void pushSGStats(Arguments args) {

		// Each queued task reads the args that it was pushed with.
		doPushSGStats(args);

	}

	private void doPushSGStats(final Arguments args) {

		// Tasks run one at a time in the order pushed, so updates to the shared list follow event
		// order.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {

				try {
					Arguments stats = (Arguments) args.GetValue(484);
					Integer sgNumber = args.GetValueIntObj(25);
					// Returning here also skips the fireSGStats call below.
					if (null == sgNumber)
						return;

					Vector<KeyValue> perSG = new Vector<KeyValue>();

					KeyValue kv;

					String sgName = stats.GetValueString(557); // may not be available yet

					Integer intVal;
					String value;

					value = calcStats(stats, 102, 103);
					kv = new KeyValue("AvgCallsQTimeNow", value);
					perSG.add(kv);

					// ///////////////// AgentOnHold ///////////////////////

					intVal = stats.GetValueIntObj(192);
					// Missing counters are shown as 0 rather than dropped, so a stored list always
					// has ten entries in this order.
					intVal = intVal == null ? Integer.valueOf(0) : intVal;
					kv = new KeyValue("AgentOnHold", intVal);
					perSG.add(kv);

					// ///////////////// CallsHandled ///////////////////////

					intVal = stats.GetValueIntObj(133);
					intVal = intVal == null ? Integer.valueOf(0) : intVal;
					kv = new KeyValue("Handled", intVal);
					perSG.add(kv);

					// ///////////////// LoggedOnagents ///////////////////////

					intVal = stats.GetValueIntObj(181);
					intVal = intVal == null ? Integer.valueOf(0) : intVal;
					kv = new KeyValue("LoggedOn", intVal);
					perSG.add(kv);

					// ///////////////// NotReadyAgents ///////////////////////

					intVal = stats.GetValueIntObj(183);
					intVal = intVal == null ? Integer.valueOf(0) : intVal;
					kv = new KeyValue("NotReady", intVal);
					perSG.add(kv);

					// ///////////////// ReadyAgents ///////////////////////

					intVal = stats.GetValueIntObj(184);
					intVal = intVal == null ? Integer.valueOf(0) : intVal;
					kv = new KeyValue("Ready", intVal);
					perSG.add(kv);

					// ///////////////// TalkingInAgents ///////////////////////

					intVal = stats.GetValueIntObj(185);
					intVal = intVal == null ? Integer.valueOf(0) : intVal;
					kv = new KeyValue("TalkingIn", intVal);
					perSG.add(kv);

					// ///////////////// TalkingOutAgents ///////////////////////

					intVal = stats.GetValueIntObj(186);
					intVal = intVal == null ? Integer.valueOf(0) : intVal;
					kv = new KeyValue("TalkingOut", intVal);
					perSG.add(kv);

					// ///////////////// CallsInQueue ///////////////////////

					intVal = stats.GetValueIntObj(329);
					intVal = intVal == null ? Integer.valueOf(0) : intVal;
					kv = new KeyValue("CallsInQ", intVal);
					perSG.add(kv);

					// ///////////////// LongestInQ ///////////////////////

					intVal = stats.GetValueIntObj(333);
					intVal = intVal == null ? Integer.valueOf(0) : intVal;
					kv = new KeyValue("LongestInQ", AppletUtility.toDateString(intVal.intValue()));
					perSG.add(kv);

					if (sgName == null) { // name not in the stats, fall back to the names received earlier
						sgName = sgNames.get(sgNumber);

					}

					// Last resort is the number itself, e.g. group 12 is listed as 12.
					if (sgName == null) {

						log.warn("SkilGroup name can not be retreived, populating skill group number.");
						sgName = sgNumber + "";
					}

					KeyValue sg = new KeyValue(sgName, null);
					// The probe carries only the name, so KeyValue.equals decides the match; a
					// match has its list replaced in place, otherwise a new entry is appended.
					int index = sgStats.indexOf(sg);
					if (index > -1)
						((KeyValue) sgStats.get(index)).setValue(perSG);
					else
						sgStats.add(new KeyValue(sgName, perSG));

				} catch (Throwable e) {
					// Failures, including a missing nested statistics object, are logged, and the
					// listeners below are still notified.
					log.error("SG Stats pusher", e);
				}
				AppEventMonitor.getInstance().fireSGStats();

			}
		});

	}

	/**
	 * Formats the ratio of the second keyword's value to the first keyword's value
	 * as a time string.
	 */
	private String calcStats(Arguments stats, int iKeyWord1, int iKeyWord2) {
		return AppletUtility.toDateString(toAvg(stats.GetValueIntObj(iKeyWord1), stats.GetValueIntObj(iKeyWord2)));
	}

	private int toAvg(Integer IVal1, Integer IVal2) {

		double dVal1 = 0.00;
		double dVal2 = 0.00;
		int iVal = 0;
		if (null != IVal1 && IVal1.intValue() > 0)
			dVal1 = IVal1.intValue();
		if (null != IVal2 && IVal2.intValue() > 0)
			dVal2 = IVal2.intValue();
		// Null or non-positive inputs become 0.0 and the result truncates, e.g. IVal1 4 and IVal2
		// 90 gives 22.5, then 22. With IVal1 0, 0/0 is NaN and casts to 0, while a positive IVal2
		// gives Infinity, which casts to Integer.MAX_VALUE.
		iVal = (int) (dVal2 / dVal1);
		return iVal;
	}

}
