package com.lanverix.logradarweb.struts2.manager;

import com.lanverix.logradarweb.struts2.dao.BranchActionDAO;
import com.lanverix.logradarweb.struts2.dto.BranchDTO;

import java.util.List;

public class BranchManager {

	/** The branches whose name, description or path holds the keyword; all for null */
	public List<BranchDTO> listBranches(String keyword) {
		return new BranchActionDAO().searchBranches(keyword);
	}
}
