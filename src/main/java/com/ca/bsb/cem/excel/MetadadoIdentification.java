/*
 * Carries one identification row of a component: parameter type, name, action and pattern, each
 * kept as the cell text read from the spreadsheet.
 */
package com.ca.bsb.cem.excel;

public class MetadadoIdentification {
	
	public enum Types {
		POST, QUERY, URL
	}
	
	/**
	 * CreateTransaction fills type, name, action and pattern from spreadsheet columns 14 to 17, in
	 * that order.
	 */
	private String parameterType;
	private String parameterName;
	private String parameterNameType;
	private String parameterAction;
	private String parameterPattern;
	
	public String getParameterAction() {
		return parameterAction;
	}
	public String getParameterName() {
		return parameterName;
	}
	public String getParameterNameType() {
		return parameterNameType;
	}
	public String getParameterPattern() {
		return parameterPattern;
	}
	public String getParameterType() {
		return parameterType;
	}
	public void setParameterAction(String parameterAction) {
		this.parameterAction = parameterAction;
	}
	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}
	public void setParameterNameType(String parameterNameType) {
		this.parameterNameType = parameterNameType;
	}
	public void setParameterPattern(String parameterPattern) {
		this.parameterPattern = parameterPattern;
	}
	public void setParameterType(String parameterType) {
		this.parameterType = parameterType;
	}
}
