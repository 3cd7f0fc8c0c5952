package com.privevel.cti.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * A named value. Two entries are equal when their keys are equal, whatever their values. A list
 * value is written as the XML of its items.
 */
public class KeyValue implements Serializable, IAgentPOJO {

	private static final long serialVersionUID = 1L;

	private String key;
	private Object value;

	public KeyValue(String key, Object value) {

		this.key = key;
		this.value = value;
	}

	public String getKey() {

		return key;
	}

	public Object getValue() {

		return value;
	}

	public void setValue(Object value) {

		this.value = value;
	}

	@Override
	public boolean equals(Object obj) {

		if (!(obj instanceof KeyValue))
			return false;

		return key == null ? ((KeyValue) obj).getKey() == null : key.equals(((KeyValue) obj).getKey());
	}

	@Override
	public int hashCode() {

		return key == null ? 0 : key.hashCode();
	}

	@Override
	public String toString() {

		return key + " = " + value;
	}

	public String getXML() {

		StringBuffer buffer = new StringBuffer();
		buffer.append("<keyvalue>");
		buffer.append("<key>" + key + "</key>");
		buffer.append("<value>");
		if (value instanceof List) {
			for (Object item : (List<?>) value) {
				buffer.append(((IAgentPOJO) item).getXML());
			}
		} else {
			buffer.append(value);
		}
		buffer.append("</value>");
		buffer.append("</keyvalue>");

		return buffer.toString();
	}
}
