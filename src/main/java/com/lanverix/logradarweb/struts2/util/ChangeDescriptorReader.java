package com.lanverix.logradarweb.struts2.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import com.lanverix.logradarweb.struts2.constant.JspConstant;

/**
 * <p>Title : ChangeDescriptorReader</p>
 * The changes of the configuration tables since an older version, from ../config/changedescriptor/<version>.xml:
 * &lt;changes&gt;&lt;tbl name=".."&gt;&lt;drop_column index=".."/&gt;&lt;new_column index=".." default_value=".."/&gt;
 * &lt;data_change value="SQL"/&gt;&lt;/tbl&gt;&lt;/changes&gt;. A file of this version needs none; other versions are not supported.
 */
public class ChangeDescriptorReader {

	public static String DESCRIPTOR_FOLDER = "../config/changedescriptor/";
	public static boolean SAME_LR_VERSION = false;

	private File descriptor;

	/** True when a file of the version can be imported */
	public boolean loadChangeDescriptor(String version) {
		SAME_LR_VERSION = JspConstant.LR_VERSION.equals(version);
		descriptor = new File(DESCRIPTOR_FOLDER, version + ".xml");
		return SAME_LR_VERSION || descriptor.isFile();
	}

	/** old version -> table -> change kind -> the changes' attributes */
	public LinkedHashMap<String, Hashtable> parseChangeDescriptors(String oldVersion) throws Exception {
		LinkedHashMap<String, Hashtable> versions = new LinkedHashMap<String, Hashtable>();
		Hashtable<String, Hashtable> tables = new Hashtable<String, Hashtable>();
		NodeList tbls = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(descriptor).getElementsByTagName("tbl");
		for (int i = 0; i < tbls.getLength(); i++) {
			Hashtable<String, ArrayList> kinds = new Hashtable<String, ArrayList>();
			NodeList changes = ((Element) tbls.item(i)).getElementsByTagName("*");
			for (int j = 0; j < changes.getLength(); j++) {
				Hashtable<String, String> change = new Hashtable<String, String>();
				NamedNodeMap attributes = changes.item(j).getAttributes();
				for (int k = 0; k < attributes.getLength(); k++) {
					change.put(attributes.item(k).getNodeName(), attributes.item(k).getNodeValue());
				}
				if (!kinds.containsKey(changes.item(j).getNodeName())) {
					kinds.put(changes.item(j).getNodeName(), new ArrayList<Hashtable<String, String>>());
				}
				kinds.get(changes.item(j).getNodeName()).add(change);
			}
			tables.put(((Element) tbls.item(i)).getAttribute("name"), kinds);
		}
		versions.put(oldVersion, tables);
		return versions;
	}

	/** Forgets the loaded descriptor */
	public void deleteTemporaryFiles() {
		descriptor = null;
	}
}
