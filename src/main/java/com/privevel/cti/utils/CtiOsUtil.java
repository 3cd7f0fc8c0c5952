/*
 * Maps an agent state number to the library's name without its first character, or Unknown.
 */
package com.privevel.cti.utils;

import com.cisco.cti.ctios.cil.CtiOs_EnumStrings;

public class CtiOsUtil
{
	public static String agentStateToString(int iState)
	{
		String s = CtiOs_EnumStrings.AgentStateToString(iState);
		if (null != s && s.length() > 0)
		{
			return s.substring(1);
		}
		return "Unknown";
	}
}
