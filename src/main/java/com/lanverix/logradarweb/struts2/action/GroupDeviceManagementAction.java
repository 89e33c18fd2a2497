/*
 * Lists, searches, creates, renames and deletes device groups through
 * GroupDeviceManagementActionDAO. execute runs the task method named in the request, or shows the
 * list. Most methods end in a finally that calls loadDeviceGroups, so the request attribute
 * "mgmt_deviceinfo" is refilled even after a failure; that list is filtered by the groupname field
 * when it is non-empty. Create and update report their outcome in a "RESPONSE" request attribute
 * of "Y" or "N". "do_default" leads to the list and "do_add_devicegroup" to the form, which is
 * shared by add and edit, with task set to the method the form should call next.
 */
package com.lanverix.logradarweb.struts2.action;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.dao.GroupDeviceManagementActionDAO;
import com.lanverix.logradarweb.struts2.dto.MgmtDataGroupDTO;
import com.lanverix.logradarweb.struts2.util.EscapeCharacterUtil;

import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.http.HttpSession;

/**
 * Class which handles the group device management.
 */
public class GroupDeviceManagementAction extends CustomSupport {
    GroupDeviceManagementActionDAO groupDeviceDao = new GroupDeviceManagementActionDAO();

    /**
     * Null until loadDeviceGroups first runs, so getList needs that call to have happened.
     */
    private ArrayList list;

    /** The name of the group after submitting the form. */
    private String groupname = "";
    /**
     * Set to the stored group name when the edit form is opened.
     */
    private String name = "";

    public String execute() throws Exception {
    	String task = getTask();
    	if (task != null)
    		return invokeTaskMethod(task);
    	
    	return view_devicegroup();
    }

    /**
     * Method to forward the page to add device group.
     */
    public String view_add_devicegroup() throws Exception {
        resultName = "do_add_devicegroup";
        // Makes the form post back to add_devicegroup.
        setTask("add_devicegroup");
        writeToAuditTrail(getText("at.add.devicegrp.page"));
        return resultName;
    }
    
    /**
     * Method called by Struts2 to display the device group list.
     */
    public String view_devicegroup() throws Exception {
        resultName = "do_default";

        try {

            // getSession(false) never creates a session, so copySessionMessages runs only when one
            // already exists.
            HttpSession session = servletRequest.getSession(false);
            if (session != null) {
                copySessionMessages(session);
            }
            // A "groupname" request parameter replaces the field and is echoed as a request
            // attribute, so the search box keeps its text and the finally block filters the list
            // by it.
            if (servletRequest.getParameter("groupname") != null) {
                String searchName = servletRequest.getParameter("groupname");
                setGroupname(searchName);
                servletRequest.setAttribute("groupname", searchName);
            } 
        } catch (Exception e) {
            Logger.getLogger(GroupDeviceManagementAction.class).error("Error occured when displaying device group list in view_devicegroup method.", e);
        } finally {
            // Runs even if reading the request failed; an exception from loadDeviceGroups still
            // escapes the method.
            loadDeviceGroups();
        }

        writeToAuditTrail(getText("at.view.devicegroup.list.page"));
        
        return resultName;
    }

    /**
     * Method to create the device group
     */
    public String add_devicegroup() throws Exception 
    {
        resultName = "do_add_devicegroup";

        try {
            MgmtDataGroupDTO dataGroup = new MgmtDataGroupDTO();

            // isGroupnameAvailable checks the raw "groupname" request parameter rather than the
            // field, and on a duplicate it has already set the same "in use" message and "N" that
            // this branch sets.
            if (isGroupnameAvailable()) {
                // A false result from the DAO, without an exception, is reported as an
                // unsuccessful create.
                if(groupDeviceDao.createGroup(getGroupname())) {
                    setSessionResourceBundleMsg(getText("msg.create.successfully", new String[] {getText("label.device.group"), getGroupname()}));
                    writeToAuditTrail(getText("at.create.new.device.group", new String[] {getGroupname()}));
                    setRequestAttribute("RESPONSE", "Y");
                } else {
                    setRequestErrorMsg(getText("msg.create.unsuccessful", new String[] {getText("label.device.group"), getGroupname()}));
                    setRequestAttribute("RESPONSE", "N");
                }
            } else {
                setRequestErrorMsg(getText("msg.in.use", new String[] {getText("label.device.group.name")}));
                setRequestAttribute("RESPONSE", "N");
            }
        } catch (Exception e) {
            Logger.getLogger(GroupDeviceManagementAction.class).error("Error occured when creating device group [Name: " + getGroupname() + "].", e);
            setRequestErrorMsg(getText("msg.create.unsuccessful", new String[] {getText("label.device.group"), getGroupname()}));
            setRequestAttribute("RESPONSE", "N");
        } finally {
            loadDeviceGroups();
        }
        return resultName;
    }

    /**
     * Method to delete the group.
     */
    public String delete_devicegroup() throws Exception {
        resultName = "do_default";
        // The "name" parameter is used only in messages; the group to delete is chosen by the "id"
        // parameter, passed on as a String.
        String groupname = servletRequest.getParameter("name");

        try {
            String groupid = servletRequest.getParameter("id");
            
            if (groupDeviceDao.deleteGroup(groupid)) {
                setRequestMsg(getText("msg.delete.successfully", new String[] {getText("label.device.group"), groupname}));
                writeToAuditTrail(getText("at.delete.devicegrp", new String[] {groupname}));
            } else {
                setRequestErrorMsg(getText("msg.delete.unsuccessful", new String[] {getText("label.device.group"), groupname}));
            }
        } catch (Exception e) {
            // The log shows the groupname field, not the "name" parameter used in the messages.
            Logger.getLogger(GroupDeviceManagementAction.class).error("Error occured when deleting device group [Name: " + getGroupname() + "].", e);
            setRequestErrorMsg(getText("msg.delete.unsuccessful", new String[] {getText("label.device.group"), groupname}));
        } finally {
            loadDeviceGroups();
        }

        return resultName;
    }

    /**
     * This method loads device group data and forwards it to the form.
     */
    public String view_edit_devicegroup() throws Exception {
        resultName = "do_add_devicegroup";

        try {

            String groupID = servletRequest.getParameter("id");
            // A missing or non-numeric id throws here, and the catch then renders the form empty
            // with task not switched to update.
            MgmtDataGroupDTO data = groupDeviceDao.getGroup(Integer.parseInt(groupID));

            setGroupname(data.getGroupname());
            // Both fields take the stored name, so the form starts with the current value.
            setName(data.getGroupname());

            // Makes the form post back to update_devicegroup.
            setTask("update_devicegroup");

        } catch (Exception e) {
            Logger.getLogger(GroupDeviceManagementAction.class).error("Error occured when displaying edit device group page [Name: " + getGroupname() + "].", e);
        }
        writeToAuditTrail(getText("at.edit.devicegrp.page"));
        return resultName;
    }

    /**
     * Method to update selected device group.
     */
    public String update_devicegroup() throws Exception {
        resultName = "do_add_devicegroup";

        try {
            MgmtDataGroupDTO data = new  MgmtDataGroupDTO();
            boolean isEditSuccessful = false;

            java.lang.String id = servletRequest.getParameter("id");

            data.setGroupname(getGroupname());
            // The group is chosen by the "id" parameter; only the name is copied from the form
            // into the DTO.
            isEditSuccessful = groupDeviceDao.updateGroup(data, id);

            if (isEditSuccessful) {
                setSessionResourceBundleMsg(getText("msg.update.successfully", new String[] {getText("label.device.group"), getGroupname()}));
                writeToAuditTrail(getText("at.update.devicegrp", new String [] {getGroupname()}));

                setRequestAttribute("RESPONSE", "Y");
            } else {
                // A false update is reported as a name in use. This call runs only for its side
                // effects, the request error message and "RESPONSE", and its result is ignored.
                isGroupnameAvailable();
                setSessionResourceBundleError(getText("msg.in.use", new String[] {getText("label.device.group.name")}));
                setRequestAttribute("RESPONSE", "N");
            }

        } catch (Exception e) {
            Logger.getLogger(GroupDeviceManagementAction.class).error("Error occured when updating device group [Name: " + getGroupname() + "].", e);
            setSessionResourceBundleError(getText("msg.update.unsuccessful", new String[] {getText("label.device.group"), getGroupname()}));
            setRequestAttribute("RESPONSE", "N");
        } finally {
            loadDeviceGroups();
        }

        return resultName;

    }

    /**
     * Method to search for the correct group.
     */
    public String search_devicegroup() throws Exception {
        resultName = "do_default";
        
        try {
            // Filters by the groupname field, which Struts2 fills from the search form before this
            // runs.
            loadDeviceGroups();
            setRequestAttribute("groupname", getGroupname());
            
            // An empty search term is written as "-" in the audit text.
            writeToAuditTrail(getText("at.search.devicegrp", new String[] {getGroupname().equals("")?"-":getGroupname()}));
        } catch (Exception e) {
            Logger.getLogger(GroupDeviceManagementAction.class).error("Error occured when searching for device group [Name: " + getGroupname() + "].", e);
        }

        return resultName;

    }

    /**
     * Returns true unless the DAO reports a duplicate. On a duplicate it sets the error
     * message and "N"; on an exception it logs and rethrows it unchecked to the caller.
     */
    private boolean isGroupnameAvailable() {

        boolean nameAvailabe = true;

        java.lang.String groupname = servletRequest.getParameter("groupname");
        try {
            boolean isGroupNameDuplicate = groupDeviceDao.isGroupNameDuplicate(groupname);

            if (isGroupNameDuplicate) {
                setRequestErrorMsg(getText("msg.in.use", new String[] {getText("label.device.group.name")}));
                setRequestAttribute("RESPONSE", "N");
                nameAvailabe = false;
            }
        } catch (Exception e) {
            Logger.getLogger(GroupDeviceManagementAction.class).error("Error occured when checking for duplicate device group [Name: " + groupname + "].", e);
            throw new RuntimeException(e);
        }

        return nameAvailabe;

    }

    /**
     * This method loads the list of devices group to the page.
     */
    public void loadDeviceGroups() throws Exception {
    	// A non-empty name is escaped with EscapeCharacterUtil.forSQL and searched, e.g. "" or
    	// null lists every group through listGroups(null).
    	if(getGroupname()!=null && getGroupname().length()>0) {
    		list = groupDeviceDao.searchGroups(EscapeCharacterUtil.forSQL(getGroupname()));
    	} else {
            list = groupDeviceDao.listGroups(null);        		
    	}
        setRequestAttribute("mgmt_deviceinfo", list);
    }

    /**
     * Requires list to be loaded, as noted on the field.
     */
    public Iterator getList() {
        return list.iterator();
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String string) {
        groupname = string;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
