package com.lanverix.logradarweb.struts2.manager;

import com.lanverix.logradarweb.struts2.dao.BranchActionDAO;
import com.lanverix.logradarweb.struts2.dto.BranchDTO;

import java.util.List;

/**
 * <p>Title : BranchManager</p>
 * The branches whose data the head office receives.
 */
public class BranchManager {

	/** The branches whose name, description or path holds the keyword; all of them for null */
	public List<BranchDTO> listBranches(String keyword) {
		return new BranchActionDAO().searchBranches(keyword);
	}
}
