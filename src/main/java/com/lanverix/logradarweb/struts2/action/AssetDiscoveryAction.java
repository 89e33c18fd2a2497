package com.lanverix.logradarweb.struts2.action;

/**
 * <p>Title : AssetDiscoveryAction</p>
 * Anchor of the texts (AssetDiscoveryAction.properties) that the DTOs of its module look up; no screen in this version.
 */
public class AssetDiscoveryAction extends CustomSupport {
}
