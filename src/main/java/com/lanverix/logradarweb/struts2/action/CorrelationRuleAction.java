package com.lanverix.logradarweb.struts2.action;

/**
 * <p>Title : CorrelationRuleAction</p>
 * Anchor of the texts (CorrelationRuleAction.properties) that the DTOs of its module look up; no screen in this version.
 */
public class CorrelationRuleAction extends CustomSupport {
}
