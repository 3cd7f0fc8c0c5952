/*
 * Stand-in for the CTI server's client library (CIL): the keyword interface that the project
 * implements. It uses none of its members, so it is empty.
 */
package com.cisco.cti.ctios.util;

public interface CtiOs_IKeywordIDs {
}
