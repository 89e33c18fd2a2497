package com.lanverix.logradarweb.struts2.dto;

import java.io.Serializable;

public class AdmRoleDTO implements Serializable{
	private String roleId;
	private String description;
	private String relationSel;
	private String relationRem;
	private String relationDep;
	
	private String windowType;
	private String actionLink;	
	
	/**
	 * @return the roleID
	 */
	public String getRoleID() {
		return roleId;
	}

	/**
	 * @param strRoleID the strRoleID to set
	 */
	public void setRoleID(String strRoleID) {
		this.roleId = strRoleID;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param strDescription the strDescription to set
	 */
	public void setDescription(String strDescription) {
		this.description = strDescription;
	}

	/**
	 * @return the strRelationSel
	 */
	public String getStrRelationSel() {
		return relationSel;
	}

	/**
	 * @param strRelationSel the strRelationSel to set
	 */
	public void setStrRelationSel(String strRelationSel) {
		this.relationSel = strRelationSel;
	}

	/**
	 * @return the strRelationRem
	 */
	public String getStrRelationRem() {
		return relationRem;
	}

	/**
	 * @param strRelationRem the strRelationRem to set
	 */
	public void setStrRelationRem(String strRelationRem) {
		this.relationRem = strRelationRem;
	}

	/**
	 * @return the strRelationDep
	 */
	public String getStrRelationDep() {
		return relationDep;
	}

	/**
	 * @param strRelationDep the strRelationDep to set
	 */
	public void setStrRelationDep(String strRelationDep) {
		this.relationDep = strRelationDep;
	}

	/**
	 * @return the windowType
	 */
	public String getWindowType() {
		return windowType;
	}

	/**
	 * @param windowType the windowType to set
	 */
	public void setWindowType(String windowType) {
		this.windowType = windowType;
	}

	/**
	 * @return the actionLink
	 */
	public String getActionLink() {
		return actionLink;
	}

	/**
	 * @param actionLink the actionLink to set
	 */
	public void setActionLink(String actionLink) {
		this.actionLink = actionLink;
	}

	
	
}
