/*
 * Shared numeric message codes and string keys. Any class that implements the interface can use
 * them unqualified, since interface fields are implicitly public, static and final. The codes are
 * all distinct: 9999, a consecutive run from 999001 to 999025, and a separate pair at 999800 and
 * 999801.
 */
package com.privevel.cti.utils;

public interface IAgentConstants
{
	  /**
	   * Sits outside the six-digit 999xxx numbering used by every other code here.
	   */
	  public static final int INTERNAL_ERROR = 9999; 
	  public static final int LOGIN_FAILURE_CODE = 999001; 
	  public static final int LOGIN_SUCCESS_CODE = 999002;
	  public static final int STATUS_MESSAGE_CODE = 999003;
	  public static final int TEAMS_LIST_MESSAGE_CODE = 999004;
	  public static final int AGENT_STATE_COUNT_MESSAGE_CODE = 999005;
	  public static final int DB_ASA_MESSAGE_CODE = 999006;
	  public static final int DB_AWT_MESSAGE_CODE = 999007;
	  public static final int DB_ATT_MESSAGE_CODE = 999008;
	  public static final int DB_TCH_MESSAGE_CODE = 999009;
	  public static final int CTI_DETAILS_ERROR_MESSAGE_CODE = 999010;
	  public static final int NOT_READY_REASON_CODES = 999011;
	  public static final int LOGOUT_REASON_CODES = 999012;
	  public static final int CALL_BEGIN_CODE = 999013;
	  public static final int CALL_END_CODE = 999014;
	  public static final int SG_STATS_CODE = 999015;
	  public static final int AGENT_STATS_CODE = 999016;
	  public static final int LOGOUT_SUCCESSFULL = 999017;
	  public static final int CONNECTION_CLOSED = 999018;
	  public static final int OUTBOUND_PREVIEW_CALL = 999019;
	  public static final int CONNECTION_CORRUPT = 999020;
	  public static final int OUTBOUND_ENABLE_CALL_BACK = 999021;
	  public static final int CALL_RTP_STARTED = 999022;
	  public static final int CALL_RTP_STOPED = 999023; 
	  public static final int DONT_SEND_HEARTBEAT = 999024;
	  /**
	   * The consecutive run ends here at 999025, well below the 9998xx pair, so the values in
	   * between are unused by this interface.
	   */
	  public static final int CHAT_MESSAGE_RCVD = 999025;
	 /**
	  * Two codes for handling supervisors data
	  * received from server.
	  */
	  public static final int SPVSR_NEW_TEAM_MEMBER = 999800; 
	  public static final int SPVSR_TEAM_MEMBER_STATUS_UPDATE = 999801; 
	  
	  /**
	   * The string constants are keys, not codes. CallVariable1 to CallVariable10 map to var1 to
	   * var10 in order, while ANI, DN and CALLID use short upper-case names.
	   */
	  public static final String CallVariableANI = "ANI";
	  public static final String CallVariableDN = "DN";
	  public static final String UniqueCallID ="CALLID";
	  public static final String CallVariable1 = "var1";
	  public static final String CallVariable2 = "var2";
	  public static final String CallVariable3 = "var3";
	  public static final String CallVariable4 = "var4";
	  public static final String CallVariable5 = "var5";
	  public static final String CallVariable6 = "var6";
	  public static final String CallVariable7 = "var7";
	  public static final String CallVariable8 = "var8";
	  public static final String CallVariable9 = "var9";
	  public static final String CallVariable10 = "var10";
}
