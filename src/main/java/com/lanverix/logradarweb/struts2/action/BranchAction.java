package com.lanverix.logradarweb.struts2.action;

/**
 * <p>Title : BranchAction</p>
 * Anchor of the texts (BranchAction.properties) that the DTOs of its module look up; no screen in this version.
 */
public class BranchAction extends CustomSupport {
}
