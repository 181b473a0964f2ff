/*
 * Holds one grouped spreadsheet entry: the names and flag texts of a business application,
 * service, business transaction, transaction and component, plus the identifications collected for
 * that component. CreateTransaction fills it from the first row of a group and reads it back while
 * creating the CEM hierarchy.
 */
package com.ca.bsb.cem.excel;

import java.util.List;

/**
 * A plain mutable holder with getters and setters and no validation; every value stays as the cell
 * text, such as yes or an empty string.
 */
public class Metadado {
	
	private String businessApplication;
	private String businessServices;
	private String businessTransactions;
	/**
	 * Compared with yes, ignoring case, to decide whether the business transaction is created
	 * enabled.
	 */
	private String businessTransactionEnabled;
	private String transaction;
	/**
	 * Whether this is yes also picks the 0 or 1 sort prefix in the grouping key, as
	 * componentIdentifying does for the component.
	 */
	private String transactionIdentifying;
	private String transactionIncluded;
	private String transactionCacheable;
	private String componentName;
	private String componentIdentifying;
	private String componentIncluded;
	private String componentCacheable;
	/**
	 * Starts as null. CreateTransaction creates the list on a group's first row and appends to it
	 * on each later row.
	 */
	private List<MetadadoIdentification> listIdentifications;
	
	public String getBusinessApplication() {
		return businessApplication;
	}
	public String getBusinessServices() {
		return businessServices;
	}
	public String getBusinessTransactionEnabled() {
		return businessTransactionEnabled;
	}
	public String getBusinessTransactions() {
		return businessTransactions;
	}
	public String getComponentCacheable() {
		return componentCacheable;
	}
	public String getComponentIdentifying() {
		return componentIdentifying;
	}
	public String getComponentIncluded() {
		return componentIncluded;
	}
	public String getComponentName() {
		return componentName;
	}
	public List<MetadadoIdentification> getListIdentifications() {
		return listIdentifications;
	}
	public String getTransaction() {
		return transaction;
	}
	public String getTransactionCacheable() {
		return transactionCacheable;
	}
	public String getTransactionIdentifying() {
		return transactionIdentifying;
	}
	public String getTransactionIncluded() {
		return transactionIncluded;
	}
	public void setBusinessApplication(String businessApplication) {
		this.businessApplication = businessApplication;
	}
	public void setBusinessServices(String businessServices) {
		this.businessServices = businessServices;
	}
	public void setBusinessTransactionEnabled(String businessTransactionEnabled) {
		this.businessTransactionEnabled = businessTransactionEnabled;
	}
	public void setBusinessTransactions(String businessTransactions) {
		this.businessTransactions = businessTransactions;
	}
	public void setComponentCacheable(String componentCacheable) {
		this.componentCacheable = componentCacheable;
	}
	public void setComponentIdentifying(String componentIdentifying) {
		this.componentIdentifying = componentIdentifying;
	}
	public void setComponentIncluded(String componentIncluded) {
		this.componentIncluded = componentIncluded;
	}
	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}
	/**
	 * Stores the given list itself, so later additions by the caller show up here.
	 */
	public void setListIdentifications(List<MetadadoIdentification> listIdentifications) {
		this.listIdentifications = listIdentifications;
	}
	public void setTransaction(String transaction) {
		this.transaction = transaction;
	}
	public void setTransactionCacheable(String transactionCacheable) {
		this.transactionCacheable = transactionCacheable;
	}
	public void setTransactionIdentifying(String transactionIdentifying) {
		this.transactionIdentifying = transactionIdentifying;
	}
	public void setTransactionIncluded(String transactionIncluded) {
		this.transactionIncluded = transactionIncluded;
	}

	
}
