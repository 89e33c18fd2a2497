/*
 * Lists the branches and prunes old days of branch data kept under the branch data root. The
 * housekeeping walks every branch from an unfiltered listing, then its year, month and day folders
 * under AGGREGATED_REPORT, and removes each day folder whose yyyy/MM/dd path sorts before a cutoff
 * date.
 */
package com.lanverix.logradarweb.struts2.manager;

import com.lanverix.logradarweb.struts2.constant.Constants;
import com.lanverix.logradarweb.struts2.dao.BranchActionDAO;
import com.lanverix.logradarweb.struts2.dto.BranchDTO;
import com.lanverix.logradarweb.struts2.util.DateUtil;
import com.lanverix.util.fileio.FileUtil;

import java.io.File;
import java.util.Date;
import java.util.List;

public class BranchManager {

	/** The branches whose name, description or path holds the keyword; all for null */
	public List<BranchDTO> listBranches(String keyword) {
		return new BranchActionDAO().searchBranches(keyword);
	}

	/** Removes the days of the branches' data (BRANCH_DATA_ROOT/path/AGGREGATED_REPORT/yyyy/MM/dd) older than BRANCH_DATA_HOUSE_KEEPING days */
	public void houseKeepBranchData() {
		// Zero or negative keeping days, or an empty data root, turn the housekeeping off.
		if (Constants.BRANCH_DATA_HOUSE_KEEPING <= 0 || "".equals(Constants.BRANCH_DATA_ROOT)) {
			return;
		}
		String oldest = new DateUtil().formatDateWithOffset(new Date(), "yyyy/MM/dd", -Constants.BRANCH_DATA_HOUSE_KEEPING);
		for (BranchDTO branch : listBranches(null)) {
			for (File year : folders(new File(new File(Constants.BRANCH_DATA_ROOT, branch.getPath()), "AGGREGATED_REPORT"))) {
				for (File month : folders(year)) {
					for (File day : folders(month)) {
						// Comparing the folder names as text orders the days correctly only while
						// each part is zero-padded to the same width as the cutoff's yyyy/MM/dd
						// format.
						if ((year.getName() + "/" + month.getName() + "/" + day.getName()).compareTo(oldest) < 0) {
							FileUtil.removeDirectory(day);
						}
					}
				}
			}
		}
	}

	private static File[] folders(File folder) {
		File[] files = folder.listFiles();
		// listFiles gives null for a missing path or a plain file, so a branch without data yields
		// no children instead of failing.
		return files == null ? new File[0] : files;
	}
}
