package com.lanverix.logradarweb.struts2.action;

/**
 * <p>Title : CorrelationAction</p>
 * Anchor of the texts (CorrelationAction.properties) that the DTOs of its module look up; no screen in this version.
 */
public class CorrelationAction extends CustomSupport {
}
