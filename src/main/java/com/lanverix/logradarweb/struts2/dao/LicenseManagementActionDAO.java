/*
 * Stores and reads company and license details in sys_license. saveLicense encrypts every field
 * with an Encrypter built with 5 before insert. getCompanyName and getDataInfo decrypt what they
 * read with a Decrypter built with the same argument. getLatestLicenseInfo returns the newest
 * row's columns as stored. The encrypter and decrypter fields are rebuilt inside each method that
 * uses them, so no cipher state carries over between calls.
 */
package com.lanverix.logradarweb.struts2.dao;

import com.lanverix.crypto.core.Decrypter;
import com.lanverix.crypto.core.Encrypter;
import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.common.BaseDAO;
import com.lanverix.logradarweb.struts2.dto.SysLicenseDTO;
import com.lanverix.logradarweb.struts2.util.DateFormatUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class LicenseManagementActionDAO extends BaseDAO {

	/**
	 * Twelve placeholders in column order; saveLicense binds indexes 1 to 12 to match. Every
	 * value, dates and device count included, is stored as an encrypted string.
	 */
	private final static String insertLicenseQuery = "insert into sys_license(compname, compadds, comptel, compfax, compperson, compemail, cgid, cid, lickey, actdate,expdate,totdevlic) values(?,?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * No ORDER BY, so the order of the returned rows is left to the database.
	 */
	private final static String selectLicenseQuery = "select id,compname,compadds,comptel,compfax,compperson,compemail,cgid,cid,lickey,actdate,expdate,totdevlic from sys_license ";
	
	private final static String maxLicenseIdQuery = "SELECT max(id) as max_id FROM sys_license";
	
	/**
	 * Picks the row with the highest id as the newest one.
	 */
	private final static String latestLicenseQuery = " SELECT * FROM sys_license ORDER BY id DESC LIMIT 1";

	private Decrypter decrypter = null;
	private Encrypter encrypter = null;

	/*
	 * to display the company name
	 */
	public String getCompanyName() {
		// Returned unchanged as "" when the table has no rows or the read fails.
		String compName = "";
		ResultSet rs = null;
		PreparedStatement pstmt = null;

		decrypter = new Decrypter(5);
		try {
			ensureConnection();
			pstmt = connection.prepareStatement(selectLicenseQuery);
			rs = pstmt.executeQuery();
			
			// Reads every row and keeps only the last decrypted name; with no ORDER BY, which row
			// comes last depends on the database.
			while (rs.next()) {
				compName = decrypter.decrypt(rs.getString("compname"));
			}
		} catch (Exception e) {
			Logger.getLogger(LicenseManagementActionDAO.class).error("Error occured when retrieving company name.", e);
		} finally {
			closeStatement(pstmt);
			closeResultSet(rs);
			releaseConnection();
		}
		return compName;
	}

	/*
	 * to read from database table and display information
	 */
	public ArrayList getDataInfo() {

		SysLicenseDTO slfrm = null;
		// Stays null, not an empty list, when there are no rows or the query fails before the
		// first row.
		ArrayList arrLicense = null;
		ResultSet rs = null;
		PreparedStatement pstmt = null;

		decrypter = new Decrypter(5);
		try {
			ensureConnection();
			pstmt = connection.prepareStatement(selectLicenseQuery);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				arrLicense = new ArrayList();
				// do/while because the first rs.next() above has already moved to row one; a plain
				// while would skip it.
				do {
					slfrm = new SysLicenseDTO();
					slfrm.setIntID(rs.getInt("id"));
					slfrm.setCompName(decrypter.decrypt(rs.getString("compname")));
					slfrm.setCompAddress(decrypter.decrypt(rs.getString("compadds")));
					slfrm.setCompTel(decrypter.decrypt(rs.getString("comptel")));
					slfrm.setCompFax(decrypter.decrypt(rs.getString("compfax")));
					slfrm.setContactPerson(decrypter.decrypt(rs.getString("compperson")));
					slfrm.setContactEmail(decrypter.decrypt(rs.getString("compemail")));
					slfrm.setCustomerGroupID(decrypter.decrypt(rs.getString("cgid")));
					slfrm.setCustomerID(decrypter.decrypt(rs.getString("cid")));
					slfrm.setLicenseKNo(decrypter.decrypt(rs.getString("lickey")));
					// Parsed and formatted with the same dd-MM-yyyy pattern, so the decrypted text
					// must already be in that layout.
					slfrm.setActivateDate(DateFormatUtil.changeDateTimeFormat(decrypter.decrypt(rs.getString("actdate")), "dd-MM-yyyy", "dd-MM-yyyy"));
					slfrm.setExpireDate(DateFormatUtil.changeDateTimeFormat(decrypter.decrypt(rs.getString("expdate")), "dd-MM-yyyy", "dd-MM-yyyy"));
					slfrm.setNoDeviceLicense(decrypter.decrypt(rs.getString("totdevlic")));

					arrLicense.add(slfrm);
				} while (rs.next());
			}
		} catch (Exception e) {
			Logger.getLogger(LicenseManagementActionDAO.class).error("Error occured when retrieving decrypted license details.", e);
		} finally {
			closeStatement(pstmt);
			closeResultSet(rs);
			releaseConnection();
		}

		return arrLicense;
	}

	/*
	 * to insert the encrypted license details into database
	 */
	public boolean saveLicense(SysLicenseDTO slfrm) {

		boolean reValue = true;
		PreparedStatement pstmt = null;
		encrypter = new Encrypter(5);
		try {
			ensureConnection();
			pstmt = connection.prepareStatement(insertLicenseQuery);
			pstmt.setString(1, encrypter.encrypt(slfrm.getCompName()));
			pstmt.setString(2, encrypter.encrypt(slfrm.getCompAddress()));
			pstmt.setString(3, encrypter.encrypt(slfrm.getCompTel()));
			pstmt.setString(4, encrypter.encrypt(slfrm.getCompFax()));
			pstmt.setString(5, encrypter.encrypt(slfrm.getContactPerson()));
			pstmt.setString(6, encrypter.encrypt(slfrm.getContactEmail()));
			pstmt.setString(7, encrypter.encrypt(slfrm.getCustomerGroupID()));
			pstmt.setString(8, encrypter.encrypt(slfrm.getCustomerID()));
			pstmt.setString(9, encrypter.encrypt(slfrm.getLicenseKNo()));
			pstmt.setString(10, encrypter.encrypt(slfrm.getActivateDate()));
			pstmt.setString(11, encrypter.encrypt(slfrm.getExpireDate()));
			pstmt.setString(12, encrypter.encrypt(slfrm.getNoDeviceLicense()));
			pstmt.execute();
		} catch (SQLException e) {
			reValue = false;
			Logger.getLogger(LicenseManagementActionDAO.class).error("Error occured when inserting encrypted license details.", e);
		} finally {
			closeStatement(pstmt);
			releaseConnection();
		}

		return reValue;
	}

	/*
	 * to retrieve the last inserted record
	 */
	public SysLicenseDTO getLatestLicenseInfo() {
		SysLicenseDTO slfrm = null;
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		try {
			ensureConnection();
			pstmt = connection.prepareStatement(latestLicenseQuery);
			rs = pstmt.executeQuery();

			// Only the first row is used. Fields are read by position 2 to 13, skipping id at 1,
			// so this relies on the table's column order under SELECT *. Values are not passed
			// through the decrypter.
			if (rs.next()) {
				slfrm = new SysLicenseDTO();
				slfrm.setCompName(rs.getString(2));
				slfrm.setCompAddress(rs.getString(3));
				slfrm.setCompTel(rs.getString(4));
				slfrm.setCompFax(rs.getString(5));
				slfrm.setContactPerson(rs.getString(6));
				slfrm.setContactEmail(rs.getString(7));
				slfrm.setCustomerGroupID(rs.getString(8));
				slfrm.setCustomerID(rs.getString(9));
				slfrm.setLicenseKNo(rs.getString(10));
				slfrm.setActivateDate(rs.getString(11));
				slfrm.setExpireDate(rs.getString(12));
				slfrm.setNoDeviceLicense(rs.getString(13));
			}
		} catch (Exception e) {
			Logger.getLogger(LicenseManagementActionDAO.class).error("Error occured when retrieving latest license details.", e);
		} finally {
			closeResultSet(rs);
			closeStatement(pstmt);
			releaseConnection();
		}
		return slfrm;
	}

}
