package com.lanverix.logradarweb.struts2.action;

/**
 * <p>Title : ReportingAction</p>
 * Anchor of the texts (ReportingAction.properties) that the DTOs of its module look up; no screen in this version.
 */
public class ReportingAction extends CustomSupport {
}
