/*
 * Serves the user-group administration pages: it lists groups, shows the add and edit form, and
 * creates, updates and deletes groups, each with its chosen set of roles. Role descriptions from
 * UserGroupActionDAO are split at " - " into module headings in mainModule and in the "#"/"*"
 * strings allValue, selValue and remValue. The form reads these to build its role pickers. The
 * constructor and every list refresh rebuild them through populateRoleOptions(). On edit, groupKey
 * carries the original group id, so update_usergroup() saves under that key and then resets
 * groupid to it.
 */
package com.lanverix.logradarweb.struts2.action;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.dao.UserGroupActionDAO;
import com.lanverix.logradarweb.struts2.dto.AdmGroupDTO;
import com.lanverix.logradarweb.struts2.dto.AdmRoleDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.servlet.http.HttpSession;

public class UserGroupAction extends CustomSupport {
	/**
	 * Working group object: filled from form fields before create or update, and replaced by the
	 * loaded group on the edit view.
	 */
	AdmGroupDTO group;
    UserGroupActionDAO userGroupActionDAO;
	AdmRoleDTO role;
	ArrayList groupList = new ArrayList();
	ArrayList descList = new ArrayList();
	ArrayList optionList = new ArrayList();
	/**
	 * selValue, remValue and allValue hold "roleID#text*" sequences built by populateRoleOptions()
	 * for the form.
	 */
	String selValue ="";
	String remValue ="";
	String allValue ="";
	
	/**
	 * Maps an option key (role id without its last three characters, plus the module heading) to
	 * that heading. Being linked, it keeps first-seen order.
	 */
	LinkedHashMap<String, String> mainModule = new LinkedHashMap<String, String>();
	/**
	 * Role id to the role's text after " - ", for the roles already assigned to the group being
	 * edited.
	 */
	LinkedHashMap<String, String> selectedModule = new LinkedHashMap<String, String>() ;
	ArrayList sourceSelect = new ArrayList();
    ArrayList selmoduleList = new ArrayList();
    /**
     * Original id of the group being edited; update_usergroup() saves under this key rather than
     * the form's groupid.
     */
    String groupKey ="";
    String groupid="";
    String groupdesc="";
    ArrayList source= new ArrayList();
    ArrayList selModule= new ArrayList();
	private String isEditable = "";
	
    public UserGroupAction() {
        group = new AdmGroupDTO();
        userGroupActionDAO = new UserGroupActionDAO();
        role = new AdmRoleDTO();
        // Role options are loaded when the action is built, so every action instance starts with
        // the option strings and mainModule filled.
        populateRoleOptions() ;
    }
    
    /**
	 * Execute the desired task specified by the user.
	 * @return The JSP where the request task is invoked.
	 * @throws Exception
	 */
	public String execute() throws Exception {
		if (getTask() != null) {
			return invokeTaskMethod(getTask());
		} else {
			return view_usergroup();
		}
	}
	
	/**
	 * Display the user group list page.
	 * @return The JSP where the groups are displayed.
	 * @throws Exception
	 */
	public String view_usergroup() throws Exception {
    	// Stored session messages are copied in so that results of earlier add or update calls
    	// appear on the list. The finally block fills the group list even if that step fails.
    	resultName = "do_default";
    	HttpSession session = null;
    	try {
			session = servletRequest.getSession(false);
			
			if(session!=null) {
				copySessionMessages(session);
			}
		} catch (Exception e) {
			Logger.getLogger(UserGroupAction.class).error("Error occured when displaying user group list in view_usergroup method.", e);
		} finally {
			try {
				populateGroupList();
			} catch (Exception e) {
				Logger.getLogger(UserGroupAction.class).error("Error occured in view_usergroup method's finally block.", e);
			}			
		}
		
		writeToAuditTrail(getText("at.view.user.group.list.page"));
		return resultName;
    }
    
	/**
	 * Call for the user group creation method and display the result.
	 * @return The JSP where the groups are displayed/modified.
	 */
	public String add_usergroup() {
		// Submitted role ids are gathered here; the group's role list is set only when at least
		// one "selModule" value arrives.
		ArrayList selectedModuleList = new ArrayList();
		resultName = "do_add_update_usergroup";
		String groupId = "";
		try {
			setIsEditable("true");
			group.setGroupID(getGroupid());
			group.setGroupDesc(getGroupdesc());
			groupId = getGroupid();
			
			if (servletRequest.getParameterValues("selModule") != null) {
				String[] strSelectedModule = servletRequest.getParameterValues("selModule");
				for (int i =0; i< strSelectedModule.length; i++)
					 selectedModuleList.add(strSelectedModule[i]);
				
				group.setArrrole(selectedModuleList);
			}
			
			// A taken id keeps the form open with RESPONSE "N", and the chosen roles are
			// re-resolved to descriptions so the form shows them again. Otherwise createGroup's
			// result picks the session message and RESPONSE.
			if (!userGroupActionDAO.isGroupIdAvailable(getGroupid())) {
				setRequestErrorMsg(getText("msg.in.use", new String[]{getText("label.user.group")}));
				setRequestAttribute("RESPONSE", "N");
				setSelectedModule(userGroupActionDAO.getRoleDescriptions(selectedModuleList));
			} else {
				if (userGroupActionDAO.createGroup(group)) {
					setSessionResourceBundleMsg(getText("msg.create.successfully", new String[]{getText("label.user.group"), getGroupid()}));
					writeToAuditTrail(getText("at.create.usergroup", new String[]{getGroupid()}));
					setRequestAttribute("RESPONSE", "Y");
				} else {
					setSessionResourceBundleError(getText("msg.create.unsuccessful", new String[]{getText("label.user.group"), getGroupid()}));
					setRequestAttribute("RESPONSE", "N");		
				}
			}
			
		} catch (Exception e) {
			// groupId is captured before anything can throw, so the failure message can name the
			// group even from the catch block.
			Logger.getLogger(UserGroupAction.class).error("Error occured when creating user group [Group: " + getGroupid() + "].", e);
			try {
				setSessionResourceBundleError(getText("msg.create.unsuccessful", new String[]{getText("label.user.group"), groupId}));
				setRequestAttribute("RESPONSE", "Y");
			} catch (Exception e1) {
				Logger.getLogger(UserGroupAction.class).error("Error occured in add_usergroup method's catch block [Group: " + getGroupid() + "].", e);
			}
		} finally {
			try {
				populateGroupList();
			} catch (Exception e) {
				Logger.getLogger(UserGroupAction.class).error("Error occured in add_usergroup method's finally block [Group: " + getGroupid() + "].", e);
			}
		}
		return resultName;
	}
	
	/**
	 * Call for the user group creation menu.
	 * @return The JSP where the groups are displayed/modified.
	 */
	public String view_add_usergroup() {
		// Sets the task so the form submits back to add_usergroup, and enables editing of the id
		// field.
		resultName = "do_add_update_usergroup";
		setIsEditable("true");
		setTask("add_usergroup");
		populateRoleOptions();
		writeToAuditTrail(getText("at.add.user.group"));
		return resultName;
	}
	
	/**
	 * Call for the user group update menu.
	 * @return The JSP where the groups are displayed/modified.
	 */
	public String view_edit_usergroup() {
		resultName = "do_add_update_usergroup";
		
		try {
			String groupID = servletRequest.getParameter("id");

			// The group is loaded by the "id" parameter. Both groupid and groupKey get its id, so
			// a later update keeps the original key even if groupid changes.
			group = userGroupActionDAO.getGroup(groupID);
			setGroupid(group.getGroupID());
			setGroupKey(group.getGroupID());
			setGroupdesc(group.getGroupDesc());
			
			setTask("update_usergroup");
		} catch (Exception e) {
			Logger.getLogger(UserGroupAction.class).error("Error occured in displaying usergroup edit page [Group: " + getGroupid() + "].", e);			
		} finally {
			try {
				// Runs in finally, using the groupid field: if loading failed, it looks up roles
				// for whatever id was already bound.
				populateSelectedModuleList(groupid);
			} catch (Exception e) {
				Logger.getLogger(UserGroupAction.class).error("Error occured in view_edit_usergroup method's finally block [Group: " + getGroupid() + "].", e);
			}
		}
		
		writeToAuditTrail(getText("at.edit.user.group"));
		return resultName;
	}
	
	/**
	 * Call for the user group update method and display the result.
	 * @return The JSP where the groups are displayed/modified.
	 */
	public String update_usergroup() {
		ArrayList selectedModuleList = new ArrayList();
		
		try {
			resultName = "do_add_update_usergroup";
			// The group is saved under groupKey, the id captured when the edit form was opened.
			group.setGroupID(getGroupKey());
			group.setGroupDesc(getGroupdesc());
			if (servletRequest.getParameterValues("selModule") != null) {
				String[] strSelectedModule = servletRequest.getParameterValues("selModule");
				for (int i =0; i< strSelectedModule.length; i++)
					 selectedModuleList.add(strSelectedModule[i]);
				
				group.setArrrole(selectedModuleList);
			}
			
			if (userGroupActionDAO.updateGroup(group)) {
				setSessionResourceBundleMsg(getText("msg.update.successfully", new String[]{getText("label.user.group"), getGroupKey()}));
				setRequestAttribute("RESPONSE", "Y");
				writeToAuditTrail(getText("at.update.usergroup", new String[]{getGroupKey()}));
			} else {
				setSessionResourceBundleError(getText("msg.update.unsuccessful", new String[]{getText("label.user.group"), getGroupKey()}));
				setRequestAttribute("RESPONSE", "Y");
			}
		} catch (Exception e) {
			Logger.getLogger(UserGroupAction.class).error("Error occured in update_usergroup method's first catch block [Group: " + getGroupid() + "].", e);
			try {
				setSessionResourceBundleError(getText("msg.update.unsuccessful", new String[]{getText("label.user.group"), getGroupKey()}));
				setRequestAttribute("RESPONSE", "Y");
			} catch (Exception e1) {
				Logger.getLogger(UserGroupAction.class).error("Error occured in update_usergroup method's second catch block [Group: " + getGroupid() + "].", e);
			}
		} finally {
			try {
				populateGroupList();
				// Assigned roles are reloaded using groupKey and groupid is reset to groupKey, so
				// the form redisplays under the saved key.
				populateSelectedModuleList(getGroupKey());
				setGroupid(getGroupKey());
			} catch (Exception e) {
				Logger.getLogger(UserGroupAction.class).error("Error occured in update_usergroup method's finally block [Group: " + getGroupid() + "].", e);
			}
		}
		return resultName;
	}
	
	/**
	 * Call for the user group deletion method and display the result.
	 * @return The JSP where the groups are displayed/modified.
	 * @throws Exception
	 */
	public String delete_usergroup() throws Exception {
		resultName = "do_default";
		String groupId = "";
		
		try {
			groupId = servletRequest.getParameter("id");
			// A group that still has users is not deleted; a "group in use" error is shown
			// instead.
			boolean hasUsers = userGroupActionDAO.hasUsersInGroup(groupId);
			
			if (!hasUsers) {
				boolean blnDelete = userGroupActionDAO.deleteGroup(groupId);
				if (blnDelete) {
					setRequestMsg(getText("msg.delete.successfully", new String[]{getText("label.user.group"), groupId}));
					writeToAuditTrail(getText("at.delete.usergroup", new String[]{groupId}));
				}
				else { setRequestErrorMsg(getText("msg.delete.unsuccessful", new String[] {getText("label.user.group"), groupId})); }
			}
			else { setRequestErrorMsg(getText("msg.group.in.use", new String[]{groupId})); }
		} catch (Exception e) {
			setRequestErrorMsg(getText("msg.delete.unsuccessful", new String[] {getText("label.user.group"), groupId}));
			Logger.getLogger(UserGroupAction.class).error("Error occured when deleting user group [Group: " + getGroupid() + "].", e);
		} finally {
			try { populateGroupList(); } catch (Exception e) {
				Logger.getLogger(UserGroupAction.class).error("Error occured in delete_group method's finally block [Group: " + getGroupid() + "].", e);
			}
		}
		return resultName;
	}
	
	/**
	 * Rebuilds the option data from all roles. Each role adds "id#description*" to allValue. Roles
	 * whose description holds " - " also add their non-"-" relation values to selValue and
	 * remValue and give their heading to descList. For example, role "ABC123" with description
	 * "Reports - View" gives heading "Reports" and key "ABCReports". optionList and descList are
	 * cleared each call, but mainModule is not, so repeated calls re-put the same keys.
	 */
	public void populateRoleOptions() {
		ArrayList optionsList = userGroupActionDAO.getRoles();
		String tempElem = "";
		String tempGroup = "";
		optionList.clear();
		descList.clear();
		StringBuffer allBuffer = new StringBuffer();
		StringBuffer selBuffer = new StringBuffer();
		StringBuffer remBuffer = new StringBuffer();
		
		for(int i=0; i<optionsList.size(); i++) {
			AdmRoleDTO roleDTOObj = (AdmRoleDTO)optionsList.get(i);
			allBuffer.append(roleDTOObj.getRoleID() + "#" + roleDTOObj.getDescription() + "*");
			tempElem = roleDTOObj.getDescription();

			// Roles without " - " appear only in allValue; they get no heading and no select or
			// remove relation entry.
			if(tempElem.indexOf(" - ") != -1) {
				tempGroup = tempElem.substring(0, tempElem.indexOf(" - ")); 
				
				if(!roleDTOObj.getStrRelationSel().equals("-")) {
					selBuffer.append(roleDTOObj.getRoleID() + "#" + roleDTOObj.getStrRelationSel() + "*");
				}
				
				if(!roleDTOObj.getStrRelationRem().equals("-")) {
					remBuffer.append(roleDTOObj.getRoleID() + "#" + roleDTOObj.getStrRelationRem() + "*");
				}
				
				// Only the first role seen for a heading makes its option key, so optionList and
				// descList always stay the same length and index-aligned.
				if (!descList.contains(tempGroup)) {
					descList.add(tempGroup);
					String optionValue = roleDTOObj.getRoleID().substring(0, (roleDTOObj.getRoleID().length()-3)) + tempGroup;
					optionList.add(optionValue);
				}
			}
			// The strings are set inside the loop; with an empty role list they are never set and
			// keep their earlier values.
			setAllValue(allBuffer.toString());
			setSelValue(selBuffer.toString());
			setRemValue(remBuffer.toString());
		}
		
		// Pairs each option key with its heading by index into mainModule.
		for (int j=0; j<descList.size(); j++) {
			mainModule.put((String)optionList.get(j),(String)descList.get(j));
		}
	}
	
	/**
	 * Publishes the groups under "group_list" and rebuilds role options. Errors are logged, so
	 * callers always reach their return.
	 */
	private void populateGroupList() {
		try {
			groupList = userGroupActionDAO.lookupDataSource();
			setRequestAttribute("group_list", groupList);
			populateRoleOptions();
		} catch (Exception e) {
			Logger.getLogger(UserGroupAction.class).error("Error occured in initForm method.", e);
		}
	}
    
    private void populateSelectedModuleList(String groupId) {
    	ArrayList<AdmRoleDTO> selectedRoles = new ArrayList<AdmRoleDTO>();
    	AdmRoleDTO role;
    	String selectedRole = "";
    	try {
    		selectedRoles = userGroupActionDAO.listGroupRoles(groupId);
    		
    		for (int i=0; i<selectedRoles.size(); i++) {
    			role = selectedRoles.get(i);
    			selectedRole = role.getDescription();
    			// Keeps the text after " - ". For "Reports - View" that gives "View"; descriptions
    			// without the separator are kept whole.
    			if (selectedRole.indexOf(" - ") != -1)
    				selectedRole = selectedRole.substring((selectedRole.indexOf(" - ")) + 3);
				selectedModule.put(role.getRoleID(), selectedRole);
    		}
		} catch (Exception e) {
			Logger.getLogger(UserGroupAction.class).error("Error occured in populateSelectedModuleList method [ID: " + groupId + ", role: " + selectedRole + "].", e);
		}
    }

	public String getGroupid() {
		return groupid;
	}
	
	public String getGroupdesc() {
		return groupdesc;
	}
	
	public ArrayList getSelModule() {
		return selModule;
	}
	
	public String getAllValue() {
		return allValue;
	}

	public String getRemValue() {
		return remValue;
	}

	public String getSelValue() {
		return selValue;
	}

	/**
	 * The linked map is exposed through the HashMap type, while the form still iterates it in
	 * insertion order.
	 */
	public HashMap<String, String> getMainModule() {
		return mainModule;
	}
	
	public ArrayList getSourceSelect() {
		return sourceSelect;
	}
	public LinkedHashMap<String, String> getSelectedModule() {
		return selectedModule;
	}
	
	public ArrayList getSelmodule() {
		return selmoduleList;
	}
	
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public void setGroupdesc(String groupdesc) {
		this.groupdesc = groupdesc;
	}
  
	public void setSelValue(String selValue) {
		this.selValue = selValue;
	}

	public void setRemValue(String remValue) {
		this.remValue = remValue;
	}

	public void setAllValue(String allValue) {
		this.allValue = allValue;
	}

	public void setMainModule(LinkedHashMap<String, String> mainModule) {
		this.mainModule = mainModule;
	}
	
	public void setSourceSelect(ArrayList sourceSelect) {
		this.sourceSelect = sourceSelect;
	}
	
	public void setSelectedModule(LinkedHashMap<String, String> selectedModule) {
		this.selectedModule = selectedModule;
	}
    public void setGroupKey(String groupKey){
    	this.groupKey = groupKey;
    }
    
	public void setSelmodule(ArrayList selmoduleList) {
		this.selmoduleList = selmoduleList;
	}
	
	public void setSource(ArrayList source) {
		this.source = source;
	}
	
	public void setSelModule(ArrayList selModule) {
		this.selModule = selModule;
	}
	
	public ArrayList getOptionList() {
		return optionList;
	}

	public ArrayList getDescList() {
		return descList;
	}

	public void setOptionList(ArrayList optionList) {
		this.optionList = optionList;
	}

	public void setDescList(ArrayList descList) {
		this.descList = descList;
	}

	public String getGroupKey(){
		return groupKey;
	}
	public ArrayList getSource(){
		return source;
	}

	public String getIsEditable() {
		return isEditable;
	}

	public void setIsEditable(String isEditable) {
		this.isEditable = isEditable;
	}
}
