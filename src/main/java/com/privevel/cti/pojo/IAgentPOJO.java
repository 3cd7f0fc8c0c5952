package com.privevel.cti.pojo;

/**
 * Implemented by objects embedded in GeneralMessage XML. Each returns its own fragment.
 */
public interface IAgentPOJO {

	/**return string representation of the Object in XML format
	 * 
	 */

	public String getXML();
}
