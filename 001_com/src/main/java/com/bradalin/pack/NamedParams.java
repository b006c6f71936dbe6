/*
 * Pairs a name with a parameter map. of stores the map reference as given, so later changes by the
 * caller show through getParams.
 */
package com.bradalin.pack;

import java.util.Map;

public class NamedParams {
	private String name;
	private Map<String, Object> params;
	
	private NamedParams(String name, Map<String, Object> params) {
		this.name = name;
		this.params = params;
	}
	
	public static NamedParams of(String name, Map<String, Object> params) {
		return new NamedParams(name, params);
	}

	public String getName() {
		return name;
	}

	public Map<String, Object> getParams() {
		return params;
	}
}
