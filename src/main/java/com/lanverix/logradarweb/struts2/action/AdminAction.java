package com.lanverix.logradarweb.struts2.action;

/**
 * <p>Title : AdminAction</p>
 * Anchor of the texts (AdminAction.properties) that the DTOs of its module look up; no screen in this version.
 */
public class AdminAction extends CustomSupport {
}
