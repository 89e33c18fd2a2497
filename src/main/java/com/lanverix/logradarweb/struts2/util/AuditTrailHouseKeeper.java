package com.lanverix.logradarweb.struts2.util;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.constant.Constants;
import com.lanverix.logradarweb.struts2.dao.AdminActionDAO;
import com.lanverix.util.zip.Zipper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * <p>Title : AuditTrailHouseKeeper</p>
 * Archives the audit trail older than the configured days (sys_security housekeep_audit_trail) to a zipped CSV
 * under audittrail/ and clears it; the sessions still active after the cut-off keep all their rows.
 */
public class AuditTrailHouseKeeper {

	public static final String ARCHIVE_FOLDER = "audittrail";

	public void doHouseKeeping() {
		AdminActionDAO dao = new AdminActionDAO();
		int days = dao.getAuditClearDays();
		if (days <= 0) {
			return;
		}
		String toDate = new DateUtil().formatDateWithOffset(new Date(), "yyyy-MM-dd HH:mm:ss", -days);
		StringBuilder sessions = new StringBuilder();
		for (Object session : dao.listSessionsAfter(toDate)) {
			sessions.append(sessions.length() == 0 ? "'" : ",'").append(String.valueOf(session).replace("'", "''")).append("'");
		}
		if (dao.countAuditRecordsToClear(toDate, sessions.toString()) <= 0) {
			return;
		}
		ArrayList range = dao.getAuditDateRange(sessions.toString(), toDate);
		File folder = new File(Constants.INSTALLATION_PATH, ARCHIVE_FOLDER);
		folder.mkdirs();
		File csv = new File(folder, "audittrail_" + range.get(1) + "_" + range.get(0) + "_" + System.currentTimeMillis() + ".csv");
		if (dao.exportAuditTrailCsv(csv, sessions.toString(), toDate) && new Zipper().compressFile(csv.getPath())) {
			csv.delete();
			dao.deleteAuditTrail(toDate, sessions.toString());
			Logger.getLogger(AuditTrailHouseKeeper.class).info("Audit trail up to " + toDate + " archived to " + csv.getName().replace(".csv", ".zip"));
		}
	}
}
