/*
 * Stand-in for the CTI server's client library (CIL): an ordered, serializable map of keyword
 * numbers or names to values. A few keywords have a number and a name that are one key.
 */
package com.cisco.cti.ctios.cil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Arguments implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final Map<String, Integer> NAMES = new HashMap<String, Integer>();
	static {
		NAMES.put("AgentID", 367);
		NAMES.put("AgentExtension", 366);
		NAMES.put("AgentInstrument", 370);
		NAMES.put("PeripheralID", 3);
		NAMES.put("UniqueObjectID", 468);
	}

	private final LinkedHashMap<Object, Object> values = new LinkedHashMap<Object, Object>();

	private static Object key(Object key) {
		Integer number = key instanceof String ? NAMES.get(key) : null;
		return number != null ? number : key;
	}

	public synchronized void SetValue(Object key, Object value) {
		values.put(key(key), value);
	}

	/** Copies every value of the other arguments into these. */
	public void Merge(Arguments other) {
		LinkedHashMap<Object, Object> copy;
		synchronized (other) {
			copy = new LinkedHashMap<Object, Object>(other.values);
		}
		synchronized (this) {
			values.putAll(copy);
		}
	}

	public synchronized Object GetValue(Object key) {
		return values.get(key(key));
	}

	public Object GetValueArray(Object key) {
		return GetValue(key);
	}

	public String GetValueString(Object key) {
		Object value = GetValue(key);
		return value == null ? null : value.toString();
	}

	public Integer GetValueIntObj(Object key) {
		Long value = GetValueUIntObj(key);
		return value == null ? null : Integer.valueOf(value.intValue());
	}

	public Long GetValueUIntObj(Object key) {
		Object value = GetValue(key);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		try {
			return value == null ? null : Long.valueOf(value.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public Boolean GetValueBoolObj(Object key) {
		Object value = GetValue(key);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			return ((Number) value).intValue() != 0;
		}
		return value == null ? null : Boolean.valueOf(value.toString().trim());
	}

	public synchronized boolean IsValid(Object key) {
		return values.containsKey(key(key));
	}

	public synchronized int NumElements() {
		return values.size();
	}

	/** The key of the i-th element, counted from 1. */
	public synchronized String GetElementKey(int i) {
		return String.valueOf(new ArrayList<Object>(values.keySet()).get(i - 1));
	}

	public String DumpArgs() {
		return toString();
	}

	@Override
	public synchronized String toString() {
		return values.toString();
	}
}
