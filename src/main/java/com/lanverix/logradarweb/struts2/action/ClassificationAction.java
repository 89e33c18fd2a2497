package com.lanverix.logradarweb.struts2.action;

/**
 * <p>Title : ClassificationAction</p>
 * Anchor of the texts (ClassificationAction.properties) that the DTOs of its module look up; no screen in this version.
 */
public class ClassificationAction extends CustomSupport {
}
