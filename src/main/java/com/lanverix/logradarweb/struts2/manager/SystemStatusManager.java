package com.lanverix.logradarweb.struts2.manager;

import java.util.Date;

import com.lanverix.logradarweb.struts2.constant.JspConstant;
import com.lanverix.logradarweb.struts2.dao.CorrelationActionDAO;
import com.lanverix.logradarweb.struts2.dao.ReportingActionDAO;
import com.lanverix.logradarweb.struts2.dto.SystemStatusDTO;

/**
 * What the system is busy with when a report is made, stored with the report's generation time.
 */
public class SystemStatusManager {

	public SystemStatusDTO getCurrentSystemStatus() {
		SystemStatusDTO status = new SystemStatusDTO();
		status.setActiveCorrelationCount(new CorrelationActionDAO().getActiveCorrelationCount());
		status.setRunningAutomatedReportCount(new ReportingActionDAO().getRunningAutomatedReportCount());
		status.setIsDataRestoreRunning("Y".equals(JspConstant.CONFIGURATION.RESTORE_DATA_IN_PROGRESS));
		status.setTimeStampCaptured(new Date());
		return status;
	}
}
