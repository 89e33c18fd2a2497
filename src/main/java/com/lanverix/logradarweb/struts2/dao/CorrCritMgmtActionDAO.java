package com.lanverix.logradarweb.struts2.dao;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.common.BaseDAO;
import com.lanverix.logradarweb.struts2.dto.CorrMgmtIPDTO;
import com.lanverix.logradarweb.struts2.dto.CorrMgmtKeywordDTO;
import com.lanverix.logradarweb.struts2.dto.CorrMgmtPortsDTO;
import com.lanverix.logradarweb.struts2.util.DataTypeConversionUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;

/**
 * <p>Title: Correlation Management Criteria Action DAO Class</p>
 *
 * <p>Description: This action DAO class insert/update database for the correlation management critera action classes.
 */
public class CorrCritMgmtActionDAO extends BaseDAO {
	// Insert SQL String
	private static final String INSERT_IP_SQL =  // insert ips
		" INSERT INTO corr_mgmt_ip(ip_name, description, predefined_ip) VALUES(?,?,?)";
	private static final String INSERT_KEYWORD_SQL =  // insert keyword
		" INSERT INTO corr_mgmt_keyword (keyword_ctg_key, keyword_name)  VALUES(?,?)";
	private static final String INSERT_KEYWORD_RELATION_SQL =  // insert keyword and related keywords relation
		" INSERT INTO corr_mgmt_keyword_rel_keyword VALUES(?,?)";
	private static final String INSERT_PORT_SQL =  // insert ports
		" INSERT INTO corr_mgmt_port(port_name, description, predefined_ports) VALUES(?,?,?)";
	private static final String INSERT_RELATED_KEYWORD_SQL =  // insert related keywords
		" INSERT INTO corr_mgmt_related_keyword (related_keyword_name) VALUES(?) ON DUPLICATE KEY UPDATE related_keyword_name = ?"; // update if duplicate entry

	// Query SQL String
	private static final String SELECT_IP_RULE_VALUES_SQL =  // get ip used in rules
		" SELECT predefined_value FROM rule_predefined_settings WHERE (predefined_type = 'si' OR predefined_type = 'di') AND predefined_value LIKE ";
	private static final String SELECT_IP_ACTIVE_RULE_VALUES_SQL =  // get ip used in active rules
		" SELECT predefined_value FROM rule_predefined_settings WHERE rule_key in (SELECT rule_key FROM corr_main cm, corr_rule cr WHERE cm.corr_index = cr.corr_key AND cm.status = 'Active') AND (predefined_type = 'si' OR predefined_type = 'di') AND predefined_value LIKE ";
	private static final String SELECT_ALL_IPS_SQL =   // get ips
		" SELECT * FROM corr_mgmt_ip";
	private static final String SELECT_IP_BY_PREDEFINED_SQL =  // get ip by predefined ip address
		" SELECT * FROM corr_mgmt_ip WHERE predefined_ip = ?  ORDER BY ip_name";
	private static final String SELECT_IP_BY_INDEX_SQL =  // get ip by IP index
		" SELECT * FROM corr_mgmt_ip WHERE ip_index = ?  ORDER BY ip_name";
	private static final String SELECT_PREDEFINED_IP_SQL =  // get predefined ip
		" SELECT predefined_ip FROM corr_mgmt_ip";
	private static final String SELECT_KEYWORD_BY_INDEX_SQL =   // get keyword by keyword index
		" SELECT * FROM corr_mgmt_keyword WHERE keyword_index = ?";
	private static final String SELECT_KEYWORD_CATEGORIES_SQL =
		" SELECT *  FROM corr_mgmt_keyword_ctg ORDER BY keyword_ctg_name";
	private static final String SELECT_KEYWORDS_WITH_CATEGORY_SQL =    // get keyword with category
		" SELECT keyword_index, keyword_name, keyword_ctg_name FROM corr_mgmt_keyword_ctg a, corr_mgmt_keyword b  WHERE a.keyword_ctg_index = b.keyword_ctg_key ORDER BY keyword_name";
	private static final String SELECT_RELATED_KEYWORDS_BY_KEYWORD_SQL =   // get related keywords by keyword index
		" SELECT related_keyword_index, related_keyword_name FROM corr_mgmt_related_keyword a, corr_mgmt_keyword_rel_keyword b WHERE a.related_keyword_index = b.related_keyword_key AND b.keyword_key = ?";
	private static final String SELECT_RELATED_KEYWORDS_WITH_CATEGORY_SQL =   // get related keywords with category
		"SELECT related_keyword_index, related_keyword_name, keyword_ctg_index " +
		" FROM corr_mgmt_keyword_ctg a, corr_mgmt_keyword b, corr_mgmt_related_keyword c, corr_mgmt_keyword_rel_keyword d " +
		" WHERE a.keyword_ctg_index = b.keyword_ctg_key AND b.keyword_index = d.keyword_key AND c.related_keyword_index = d.related_keyword_key ORDER BY related_keyword_name";
	private static final String SELECT_ALL_RELATED_KEYWORDS_SQL =   // get related keywords
		" SELECT related_keyword_index, related_keyword_name FROM corr_mgmt_related_keyword";
	private static final String SELECT_RELATED_KEYWORD_INDEX_SQL =  // get related keyword index
		" SELECT related_keyword_index  FROM corr_mgmt_related_keyword WHERE related_keyword_name = ?";
	private static final String SELECT_KEYWORD_RULE_USAGE_SQL =   // check keyword uasage in rules
		" SELECT * FROM corr_mgmt_keyword cmk, corr_mgmt_keyword_rel_keyword cmkrk, corr_mgmt_related_keyword cmrk " +
		"WHERE cmk.keyword_index = cmkrk.keyword_key AND cmrk.related_keyword_index = cmkrk.related_keyword_key " +
		"AND cmk.keyword_index = ? AND cmrk.related_keyword_index IN( SELECT related_keyword_key FROM rule_related_keyword)";
	private static final String SELECT_KEYWORD_ACTIVE_RULE_USAGE_SQL =//check keyword uasage in active rules
		" SELECT * FROM corr_mgmt_keyword cmk, corr_mgmt_keyword_rel_keyword cmkrk, corr_mgmt_related_keyword cmrk " +
		"WHERE cmk.keyword_index = cmkrk.keyword_key AND cmrk.related_keyword_index = cmkrk.related_keyword_key " +
		"AND cmk.keyword_index = ? AND cmrk.related_keyword_index IN( SELECT related_keyword_key FROM rule_related_keyword WHERE rule_key IN ( SELECT rule_key FROM corr_main cm, corr_rule cr WHERE cm.corr_index = cr.corr_key AND cm.status = 'Active'))";
	private static final String SELECT_PREDEFINED_PORTS_SQL =  // get predefined ports
		" SELECT predefined_ports FROM corr_mgmt_port";
	private static final String SELECT_ALL_PORTS_SQL =   // get ports
		" SELECT * FROM corr_mgmt_port";
	private static final String SELECT_PORT_RULE_VALUES_SQL =  // get port used in rules
		" SELECT predefined_value FROM rule_predefined_settings WHERE (predefined_type = 'sp' OR predefined_type = 'dp') AND predefined_value LIKE ";
	private static final String SELECT_PORT_ACTIVE_RULE_VALUES_SQL =  // get port used in active rules
		" SELECT predefined_value FROM rule_predefined_settings WHERE rule_key in (SELECT rule_key FROM corr_main cm, corr_rule cr WHERE cm.corr_index = cr.corr_key AND cm.status = 'Active') AND (predefined_type = 'sp' OR predefined_type = 'dp') AND predefined_value LIKE ";
	
	// Update SQL String
	private static final String UPDATE_IP_SQL =  // update ips
		" UPDATE corr_mgmt_ip SET " +
		"ip_name = ?, " +
		" description = ?, " +
		" predefined_ip = ? " +
		" WHERE ip_index = ? ";
	private static final String UPDATE_KEYWORD_SQL =  // update keyword
		" UPDATE corr_mgmt_keyword SET keyword_name = ? WHERE keyword_index = ?";
	private static final String UPDATE_PORT_SQL =  // update ports
		" UPDATE corr_mgmt_port SET port_name = ?, description = ?, predefined_ports = ? WHERE port_index = ?";

	// Delete SQL String
	private static final String DELETE_IP_SQL =  // delete ips
		" DELETE FROM corr_mgmt_ip WHERE ip_index = ?";
	private static final String DELETE_PORT_SQL =  // delete ports
		" DELETE FROM corr_mgmt_port WHERE port_index = ?";
	private static final String DELETE_KEYWORD_SQL =  // delete keyword
		" DELETE FROM corr_mgmt_keyword WHERE keyword_index = ?";
	private static final String DELETE_KEYWORD_RELATIONS_SQL =  // delete keyword relations
		" DELETE FROM corr_mgmt_keyword_rel_keyword WHERE keyword_key = ?";
	private static final String DELETE_UNUSED_RELATED_KEYWORDS_SQL =  // delete unused keword relations
		" DELETE FROM corr_mgmt_related_keyword WHERE related_keyword_index NOT IN " +
		"( SELECT DISTINCT(related_keyword_key) FROM corr_mgmt_keyword_rel_keyword)";

	/**
	 * <b>insertPredefinedIP</b>
	 * Insert predefined ip address.
	 * @param ipdto - CorrMgmtIPDTO contains predefined ip address info
	 * @return -1 for duplicate entry of predefined ip address
	 * 		   -2 for error occured
	 * 		   0, no error occur
	 */
	public int insertPredefinedIP(CorrMgmtIPDTO ipdto) {
		PreparedStatement pstmt = null;
		try {
			ensureConnection();
			connection.setAutoCommit(false);
			pstmt = connection.prepareStatement(INSERT_IP_SQL);
			pstmt.setString(1, ipdto.getStrName());
			pstmt.setString(2, ipdto.getStrDesc());
			pstmt.setString(3, ipdto.getStrPredefinedIP());
			
			pstmt.executeUpdate();
			
			connection.commit();
			
			return 0;
		} catch (Exception e) {
			try {
				connection.rollback();
			} catch(SQLException sqlEx) {
				Logger.getLogger(CorrCritMgmtActionDAO.class).error("Error occured when rollback in insertPredefinedIP method's catch block.");
			}
			if(e.toString().indexOf("Duplicate entry ")!=-1) {
				Logger.getLogger(CorrCritMgmtActionDAO.class).error("Error occured due to duplicate entry in insertPredefinedIP method's catch block.");
				return -1;
			} else {
				Logger.getLogger(CorrCritMgmtActionDAO.class).error("Unknown error in insertPredefinedIP method's catch block.");
				return -2;
			}
		} finally {
			close(pstmt);
			releaseConnection();
		}
	}

	/**
	 * <b>getIPs</b>
	 * Retrieves predefined ip addresses
	 * @return ArrayList of CorrMgmtIPDTO objects having predefined ip addresses list
	 */
	public ArrayList<CorrMgmtIPDTO> getIPs() {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		CorrMgmtIPDTO ipdto = null;
		ArrayList<CorrMgmtIPDTO> arrList = null;

		try {
			ensureConnection();
			pstmt = connection.prepareStatement(SELECT_ALL_IPS_SQL);
			rs = pstmt.executeQuery();
			if(rs.next()) {
				arrList = new ArrayList<CorrMgmtIPDTO>();
				do {
					ipdto = new CorrMgmtIPDTO();
					ipdto.setStrID(rs.getString(1));
					ipdto.setStrName(rs.getString(2));
					ipdto.setStrDesc(rs.getString(3));
					ipdto.setStrPredefinedIP(rs.getString(4));
					ipdto.setDeletable(!isValueListed(ipdto.getStrID(), SELECT_IP_RULE_VALUES_SQL, connection));
					arrList.add(ipdto);
				} while(rs.next());
			}
		} catch (SQLException sqlEx) {
			Logger.getLogger(CorrCritMgmtActionDAO.class).error("Error occured when retrieving predefined ip list.", sqlEx);
		} finally {
			close(rs);
			close(pstmt);
			releaseConnection();
		}
		return arrList;
	}

	/**
	 * <b>getPredefinedIP</b>
	 * Retrieves predefined ip address
	 * @param ipIndex - IP's index of follow db table
	 * @return CorrMgmtIPDTO object having predefined ip information
	 */
	public CorrMgmtIPDTO getPredefinedIP(String ipIndex) {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		CorrMgmtIPDTO ipdto = null;

		try {
			ensureConnection();
			pstmt = connection.prepareStatement(SELECT_IP_BY_INDEX_SQL);
			pstmt.setString(1, ipIndex);
			rs = pstmt.executeQuery();
			if(rs.next()) {
				ipdto = new CorrMgmtIPDTO();
				ipdto.setStrID(rs.getString(1));
				ipdto.setStrName(rs.getString(2));
				ipdto.setStrDesc(rs.getString(3));
				ipdto.setStrPredefinedIP(rs.getString(4));
				ipdto.setEditable(!isValueListed(ipdto.getStrID(), SELECT_IP_ACTIVE_RULE_VALUES_SQL, connection));
			}
		} catch (SQLException sqlEx) {
			Logger.getLogger(CorrCritMgmtActionDAO.class).error("Error occured when retrieving predefined ip detail [ID: " + ipIndex + "].", sqlEx);
		} finally {
			close(rs);
			close(pstmt);
			releaseConnection();
		}
		return ipdto;
	}

	/**
	 * <b>getPredefinedIPs</b>
	 * Retrieves predefined ip address info, using criteria as filter
	 * @param strCriteria - IPs table criteria
	 * @return ArrayList of String contains IP list
	 */
	public ArrayList<String> getPredefinedIPs(String strCriteria) {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList<String> arrResult = null;

		try {
			ensureConnection();
			pstmt = connection.prepareStatement(SELECT_PREDEFINED_IP_SQL + strCriteria);
			rs = pstmt.executeQuery();
			if(rs.next()) {
				arrResult = new ArrayList<String>();
				do {
					arrResult.add(rs.getString(1));
				} while(rs.next());
			}
		} catch (SQLException sqlEx) {
			Logger.getLogger(CorrCritMgmtActionDAO.class).error("Error occured when retrieving predefined ip [Criteria: " + strCriteria + "].", sqlEx);
		} finally {
			close(rs);
			close(pstmt);
			releaseConnection();
		}
		return arrResult;
	}

	/**
	 * <b>updatePredefinedIP</b>
	 * Update predefined ip address.
	 * @param ipdto - CorrMgmtIPDTO contains predefined ip address info
	 * @return -1 for duplicate entry of predefined ip address
	 * 		   -2 for error occured
	 * 		   0, no error occur
	 */
	public int updatePredefinedIP(CorrMgmtIPDTO ipdto) {
		PreparedStatement pstmt = null;
		try {
			ensureConnection();
			connection.setAutoCommit(false);
			pstmt = connection.prepareStatement(UPDATE_IP_SQL);			
			pstmt.setString(1, ipdto.getStrName());
			pstmt.setString(2, ipdto.getStrDesc());
			pstmt.setString(3, ipdto.getStrPredefinedIP());
			pstmt.setString(4, ipdto.getStrID());
			pstmt.executeUpdate();
			connection.commit();
			return 0;
		} catch (Exception e) {
			try {
				connection.rollback();
			} catch(SQLException sqlEx) {
				Logger.getLogger(CorrCritMgmtActionDAO.class).error("Error occured when rollback in updatePredefinedIP method's catch block. [ID: " + ipdto.getStrID() + ", Name: " + ipdto.getStrName() + ", Description: " + ipdto.getStrDesc() + ", Predefined IP: " + ipdto.getStrPredefinedIP() + "].", e);
			}
			if(e.toString().indexOf("Duplicate entry ")!=-1) {
				Logger.getLogger(CorrCritMgmtActionDAO.class).error("Error occured due to duplicate entry in updatePredefinedIP method's catch block. [ID: " + ipdto.getStrID() + ", Name: " + ipdto.getStrName() + ", Description: " + ipdto.getStrDesc() + ", Predefined IP: " + ipdto.getStrPredefinedIP() + "].", e);
				return -1;
			} else {
				Logger.getLogger(CorrCritMgmtActionDAO.class).error("Unknown error in updatePredefinedIP method's catch block. [ID: " + ipdto.getStrID() + ", Name: " + ipdto.getStrName() + ", Description: " + ipdto.getStrDesc() + ", Predefined IP: " + ipdto.getStrPredefinedIP() + "].", e);
				return -2;
			}
		} finally {
			close(pstmt);
			releaseConnection();
		}
	}

	/**
	 * <b>isPredefinedIPDuplicated</b>
	 * Checks if predefined ip address duplicated
	 * @param predefinedIP - predefined ip address
	 * @return True if ip address exist in table, otherwise return False
	 */
	public boolean isPredefinedIPDuplicated(String predefinedIP) {
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			ensureConnection();
			pstmt = connection.prepareStatement(SELECT_IP_BY_PREDEFINED_SQL);
			pstmt.setString(1, predefinedIP);
			rs = pstmt.executeQuery();
			if(rs.next()) {
				return true;
			}
		} catch (SQLException se) {
			Logger.getLogger(CorrCritMgmtActionDAO.class).error("Error occured in isSecuredIPNameDuplicated method.", se);
		} finally {
			close(rs);
			close(pstmt);
			releaseConnection();
		}

		return false;
	}

	/**
	 * <b>deletePredefinedIP</b>
	 * Delete predefined ip address.
	 * @param ipIndex - IP's index of follow db table
	 * @return True if delete predefined ip address successfully, otherwise return false
	 */
	public boolean deletePredefinedIP(String ipIndex) {
		PreparedStatement pstmt = null;

		try {
			ensureConnection();
			pstmt = connection.prepareStatement(DELETE_IP_SQL);
			pstmt.setString(1, ipIndex);
			pstmt.executeUpdate();
			return true;
		} catch (SQLException sqlEx) {
			Logger.getLogger(CorrCritMgmtActionDAO.class).error("Error occured when deleting predefined ip [ID: " + ipIndex + "].", sqlEx);
			return false;
		} finally {
			close(pstmt);
			releaseConnection();
		}
	}

	/**
	 * <b>getRelatedKeywordIndex</b>
	 * Retrieve related keyword index
	 * @param connection - a database connection
	 * @param newRelKeywordName - Related Keyword Name
	 * @return related keyword index.
	 * @throws Exception
	 */
	public int getRelatedKeywordIndex(Connection connection, String newRelKeywordName) throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList<String> arrNewRelKeyword = null;

		try {
			pstmt = connection.prepareStatement(SELECT_RELATED_KEYWORD_INDEX_SQL);
			pstmt.setString(1, newRelKeywordName);
			rs = pstmt.executeQuery();

			if(rs.next()) { // new related keyword exists
				return rs.getInt(1);
			} else // new related keyword does not exist
				arrNewRelKeyword = insertRelatedKeywords(connection, new String[] {newRelKeywordName});
				return Integer.parseInt(arrNewRelKeyword.get(0));
		} finally {
			close(pstmt);
			close(rs);
		}
	}

	/**
	 * <b>insertRelatedKeywords</b>
	 * Insert into Related Keywords in "corr_mgmt_related_keywords" table
	 * @param connection - a database connection
	 * @param arrNewRelKeywordName - new entry of related keywords array
	 * @return new related keywords (if any) index into an array list
	 * @throws Exception
	 */
	private ArrayList<String> insertRelatedKeywords(Connection connection, String[] arrNewRelKeywordName) throws Exception {
		PreparedStatement pstmtInsert = null;
		ResultSet rsInsert = null;
		ArrayList<String> arrNewRelKeyword = new ArrayList<String>();
		PreparedStatement pstmtQuery = null;
		ResultSet rsQuery = null;

		try {
			pstmtInsert = connection.prepareStatement(INSERT_RELATED_KEYWORD_SQL, Statement.RETURN_GENERATED_KEYS);
			pstmtQuery = connection.prepareStatement(SELECT_RELATED_KEYWORD_INDEX_SQL);

			// insert new related keywords, if related keywords existing, get related keywords index
			for(int i=0; i<arrNewRelKeywordName.length; i++) {
				pstmtQuery.setString(1, arrNewRelKeywordName[i].trim());
				rsQuery = pstmtQuery.executeQuery();
				if(rsQuery.next()) { // related keyword exists
					arrNewRelKeyword.add(rsQuery.getString(1));
				} else {
					pstmtInsert.setString(1, arrNewRelKeywordName[i].trim());
					pstmtInsert.setString(2, arrNewRelKeywordName[i].trim());
					pstmtInsert.executeUpdate();
					rsInsert = pstmtInsert.getGeneratedKeys();
					if (rsInsert.next()) {
						arrNewRelKeyword.add(rsInsert.getString(1));
					}
				}
			}
			return arrNewRelKeyword;
		} finally {
			close(pstmtInsert);
			close(pstmtQuery);
			close(rsInsert);
			close(rsQuery);
		}
	}

	/**
	 * <b>insertKeywordRelations</b>
	 * Insert into Keywords Relations in "corr_mgmt_keyword_rel_keywords" table
	 * @param connection - a database connection
	 * @param corrMgmtKeywordDTO - CorrMgmtKeywordDTO object contains keyword info
	 * @throws SQLException
	 */
	private void insertKeywordRelations(Connection connection, CorrMgmtKeywordDTO corrMgmtKeywordDTO) throws SQLException {
		PreparedStatement pstmt = null;
		String strRelatedKeywordIndex = null;
		int relatedKeywordIndex = 0;
		ArrayList<String> arrRelatedKeyword = corrMgmtKeywordDTO.getArrRelatedKeyword();

		try {
			pstmt = connection.prepareStatement(INSERT_KEYWORD_RELATION_SQL);
			for(int i=0; i<arrRelatedKeyword.size(); i++) {
				strRelatedKeywordIndex = arrRelatedKeyword.get(i);
				relatedKeywordIndex = Integer.parseInt(strRelatedKeywordIndex);
				if(relatedKeywordIndex > 0) {
					pstmt.setString(1, corrMgmtKeywordDTO.getStrID());
					pstmt.setInt(2, relatedKeywordIndex);
					pstmt.addBatch();
				}
			}
			pstmt.executeBatch();
		} finally {
			close(pstmt);
		}
	}

	/**
	 * <b>insertKeyword</b>
	 * Insert keyword, related keywords (new and existing), and relations between keyword and related keywords
	 * @param corrMgmtKeywordDTO - CorrMgmtKeywordDTO object contains keyword info
	 * @return -1 for duplicate entry of keyword
	 * 		   -2 for error occured
	 * 		   0, no error occur
	 */
	public int insertKeyword(CorrMgmtKeywordDTO corrMgmtKeywordDTO) {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList<String> arrRelatedKeyword = null;
		ArrayList<String> arrNewRelatedKeyword = null;

		try {
			ensureConnection();
			connection.setAutoCommit(false); // start new transaction

			pstmt = connection.prepareStatement(INSERT_KEYWORD_SQL, Statement.RETURN_GENERATED_KEYS);
			pstmt.setString(1, corrMgmtKeywordDTO.getStrCategory());
			pstmt.setString(2, corrMgmtKeywordDTO.getStrName());
			pstmt.executeUpdate();
			rs = pstmt.getGeneratedKeys();
			if(rs.next()) {
				corrMgmtKeywordDTO.setStrID(rs.getString(1));

				arrRelatedKeyword = corrMgmtKeywordDTO.getArrRelatedKeyword();

				if (corrMgmtKeywordDTO.getStrNewRelKeyword() != null && corrMgmtKeywordDTO.getStrNewRelKeyword().trim().length() > 0) {
					arrNewRelatedKeyword = insertRelatedKeywords(connection, (corrMgmtKeywordDTO.getStrNewRelKeyword()).split(", "));
					arrRelatedKeyword.addAll(arrNewRelatedKeyword);
				}
				corrMgmtKeywordDTO.setArrRelatedKeyword(arrRelatedKeyword);
				insertKeywordRelations(connection, corrMgmtKeywordDTO);
			}
			connection.commit();

			return 0;

		} catch(Exception e) {
			try {
				connection.rollback();
			} catch(SQLException sqlEx) {
				Logger.getLogger(CorrCritMgmtActionDAO.class).error("Error occured when rollback in insertKeyword method's catch block.", e);
			}
			if(e.toString().indexOf("Duplicate entry ") != -1) {
				Logger.getLogger(CorrCritMgmtActionDAO.class).error("Error occured due to duplicate entry in insertKeyword method's catch block.", e);
				return -1;
			} else {
				Logger.getLogger(CorrCritMgmtActionDAO.class).error("Unknown error in insertKeyword method's catch block.", e);
				return -2;
			}
		} finally {
			close(rs);
			close(pstmt);
			releaseConnection();
		}
	}

	/**
	 * <b>getKeywordCategory</b>
	 * Retrieves keyword category
	 * @return LinkedHashMap object contains keyword category having category index as key and category name as value
	 */
	public LinkedHashMap<String, String> getKeywordCategory() {
		Statement stmt = null;
		ResultSet rs = null;
		LinkedHashMap<String, String> hmapKeywordCategories = new LinkedHashMap<String, String>();

		try {
			ensureConnection();
			stmt = connection.createStatement();
			rs = stmt.executeQuery(SELECT_KEYWORD_CATEGORIES_SQL);
			while(rs.next()) {
				hmapKeywordCategories.put(rs.getString(1), rs.getString(2));
			}
		} catch (SQLException sqlEx) {
			Logger.getLogger(CorrCritMgmtActionDAO.class).error("Error occured when retrieving keyword category.", sqlEx);
		} finally {
			close(rs);
			close(stmt);
			releaseConnection();
		}
		return hmapKeywordCategories;
	}

	/**
	 * <b>getKeywordRelatedKeywordList</b>
	 * Retrieves related keywords with category
	 * @return ArrayList of Hashtable objects containing related keywords with category
	 */
	public ArrayList<Hashtable<String, String>> getKeywordRelatedKeywordList() {
		Statement stmt = null;
		ResultSet rs = null;
		ArrayList<Hashtable<String, String>> arrList = new ArrayList<Hashtable<String, String>>();
		Hashtable<String, String> recordHmap = null;

		try {
			ensureConnection();
			stmt = connection.createStatement();
			rs = stmt.executeQuery(SELECT_RELATED_KEYWORDS_WITH_CATEGORY_SQL);
			while(rs.next()) {
				recordHmap = new Hashtable<String, String>();
				recordHmap.put("item" ,rs.getString(1));
				recordHmap.put("item_name" ,rs.getString(2));
				recordHmap.put("parent" ,rs.getString(3));
				arrList.add(recordHmap);
			}
		} catch (SQLException sqlEx) {
			Logger.getLogger(CorrCritMgmtActionDAO.class).error("Error occured when retrieving related keyword.", sqlEx);
		} finally {
			close(rs);
			close(stmt);
			releaseConnection();
		}
		return arrList;
	}

	/**
	 * <b>getRelatedKeywordMap</b>
	 * Retrieves related keywords, using criteria as filter
	 * @param strCriteria - Related Keywords table criteria
	 * @return LinkedHashMap object contains related keywords having related keywords index as key and its name as value
	 */
	public LinkedHashMap<String, String> getRelatedKeywordMap(String strCriteria) {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		LinkedHashMap<String, String> hmapRelatedKeyword = new LinkedHashMap<String, String>();

		try {
			ensureConnection();
			pstmt = connection.prepareStatement(SELECT_ALL_RELATED_KEYWORDS_SQL + strCriteria +
					" ORDER BY related_keyword_name");
			rs = pstmt.executeQuery();
			while(rs.next()) {
				hmapRelatedKeyword.put(rs.getString(1), rs.getString(2));
			}
		} catch (SQLException sqlEx) {
			Logger.getLogger(CorrCritMgmtActionDAO.class).error("Error occured when retrieving related keyword index and name, return as linkedhashmap[Criteria: " + strCriteria + "].", sqlEx);
		} finally {
			close(rs);
			close(pstmt);
			releaseConnection();
		}
		return hmapRelatedKeyword;
	}

	/**
	 * <b>getKeywordList</b>
	 * Get list of keywords attached with category, using criteria as filter
	 * @param strCriteria - String filter
	 * @return ArrayList of CorrMgmtKeywordDTO contains list of keywords attached with category
	 */
	public ArrayList<CorrMgmtKeywordDTO> getKeywordList(String strCriteria) {
		Statement stmt = null;
		ResultSet rs = null;
		CorrMgmtKeywordDTO corrMgmtKeywordDTO = null;
		ArrayList<CorrMgmtKeywordDTO> arrList = new ArrayList<CorrMgmtKeywordDTO>();

		try {
			ensureConnection();
			stmt = connection.createStatement();
			rs = stmt.executeQuery(SELECT_KEYWORDS_WITH_CATEGORY_SQL + strCriteria);
			while(rs.next()) {
				corrMgmtKeywordDTO = new CorrMgmtKeywordDTO();
				corrMgmtKeywordDTO.setStrID(rs.getString(1));
				corrMgmtKeywordDTO.setStrName(rs.getString(2));
				corrMgmtKeywordDTO.setStrCategory(rs.getString(3));
				corrMgmtKeywordDTO.setDeletable(isKeywordDeletable(corrMgmtKeywordDTO.getStrID(), connection));
				arrList.add(corrMgmtKeywordDTO);
			}
		} catch (SQLException sqlEx) {
			Logger.getLogger(CorrCritMgmtActionDAO.class).error("Error occured when retrieving keyword list [Criteria: " + strCriteria + "].", sqlEx);
		} finally {
			close(rs);
			close(stmt);
			releaseConnection();
		}
		return arrList;
	}
	
	/**
	 * <b>isKeywordEditable</b>
	 * Check if keyword is editable
	 * @param strKeywordID
	 * @param connection - a database connection
	 * @return true or false 
	 * @throws SQLException
	 */
	private boolean isKeywordEditable(String strKeywordID, Connection connection) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean isEditable = true;
		
		try {
			pstmt = connection.prepareStatement(SELECT_KEYWORD_ACTIVE_RULE_USAGE_SQL);
			pstmt.setString(1, strKeywordID);
			rs = pstmt.executeQuery();
			
			if(rs.next()){
				isEditable = false;
			}
			
			return isEditable;
		} finally {
			close(rs);
			close(pstmt);
		}
	}
	
	/**
	 * <b>isKeywordDeletable</b>
	 * Check if keyword is deletable, i.e. none of its related keywords
	 * is used in any active/non-active rule.
	 * @param strKeywordID
	 * @param connection - a database connection
	 * @return true or false 
	 * @throws SQLException
	 */
	private boolean isKeywordDeletable(String strKeywordID, Connection connection) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean deleteable = true;
		
		try {
			pstmt = connection.prepareStatement(SELECT_KEYWORD_RULE_USAGE_SQL);
			pstmt.setString(1, strKeywordID);
			rs = pstmt.executeQuery();
			if(rs.next()) {
				deleteable = false;
			}
		} finally {
			close(rs);
			close(pstmt);
		}
		
		return deleteable;
	}

	/**
	 * <b>getKeyword</b>
	 * Retrieves keyword
	 * @param keywordIndex - keyword's index of below db table corr_mgmt_keyword
	 * @return keyword's information
	 */
	public CorrMgmtKeywordDTO getKeyword(String keywordIndex) {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		CorrMgmtKeywordDTO corrMgmtKeywordDTO = null;

		try {
			ensureConnection();
			pstmt = connection.prepareStatement(SELECT_KEYWORD_BY_INDEX_SQL);
			pstmt.setString(1, keywordIndex);
			rs = pstmt.executeQuery();
			if(rs.next()) {
				corrMgmtKeywordDTO = new CorrMgmtKeywordDTO();
				corrMgmtKeywordDTO.setStrID(rs.getString(1));
				corrMgmtKeywordDTO.setStrCategory(rs.getString(2));
				corrMgmtKeywordDTO.setStrName(rs.getString(3));
				String strRelatedKeywordIds = getRelatedKeywordIds(corrMgmtKeywordDTO.getStrID(), connection);
				if(strRelatedKeywordIds == null) {
					return null;
				}
				corrMgmtKeywordDTO.setArrRelatedKeyword( // list of related keyword's index if any
						DataTypeConversionUtil.convertCSVToArrayList(strRelatedKeywordIds));
				corrMgmtKeywordDTO.setEditable(isKeywordEditable(corrMgmtKeywordDTO.getStrID(), connection));
			}
		} catch (SQLException sqlEx) {
			Logger.getLogger(CorrCritMgmtActionDAO.class).error("Error occured when retrieving keyword [ID: " + keywordIndex + "].", sqlEx);
		} finally {
			close(rs);
			close(pstmt);
			releaseConnection();
		}
		return corrMgmtKeywordDTO;
	}

	/**
	 * <b>getRelatedKeywordNames</b>
	 * Retrieves related keywords information
	 * @param strKeywordID - keyword's index which having related keywords attached
	 * @return related keywords information
	 */
	public String getRelatedKeywordNames(String strKeywordID) {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		StringBuffer sbRelatedKeyword = new StringBuffer();

		try {
			ensureConnection();
			pstmt = connection.prepareStatement(SELECT_RELATED_KEYWORDS_BY_KEYWORD_SQL);
			pstmt.setString(1, strKeywordID);
			rs = pstmt.executeQuery();
			while(rs.next()) {
				if(sbRelatedKeyword.length() > 0) {
					sbRelatedKeyword.append(", ");
				}
				sbRelatedKeyword.append(rs.getString(2));
			}
		} catch (SQLException sqlEx) {
			Logger.getLogger(CorrCritMgmtActionDAO.class).error("Error occured when retrieving related keyword name for keyword [ID: " + strKeywordID + "].", sqlEx);
		} finally {
			close(rs);
			close(pstmt);
			releaseConnection();
		}
		return sbRelatedKeyword.toString();
	}

	/**
	 * <b>getRelatedKeywordIds</b>
	 * Retrieves related keywords id
	 * @param strKeywordID - keyword's index which having related keywords attached
	 * @param connection - a database connection
	 * @return related keywords id
	 */
	private String getRelatedKeywordIds(String strKeywordID, Connection connection) {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		StringBuffer sbRelatedKeyword = new StringBuffer();

		try {
			pstmt = connection.prepareStatement(SELECT_RELATED_KEYWORDS_BY_KEYWORD_SQL);
			pstmt.setString(1, strKeywordID);
			rs = pstmt.executeQuery();
			while(rs.next()) {
				if(sbRelatedKeyword.length() > 0) {
					sbRelatedKeyword.append(", ");
				}
				sbRelatedKeyword.append(rs.getString(1));
			}
		} catch (SQLException sqlEx) {
			Logger.getLogger(CorrCritMgmtActionDAO.class).error("Error occured when retrieving related keyword id for keyword [ID: " + strKeywordID + "].", sqlEx);
			return null;
		} finally {
			close(rs);
			close(pstmt);
		}

		return sbRelatedKeyword.toString();
	}

	/**
	 * <b>deleteKeyword</b>
	 * Delete keyword by keyword index
	 * @param keywordIndex - keyword's index of below db table corr_mgmt_keyword
	 * @return True if delete keyword successfully, otherwise return false
	 */
	public boolean deleteKeyword(String keywordIndex) {
		PreparedStatement pstmt = null;

		try {
			ensureConnection();
			pstmt = connection.prepareStatement(DELETE_KEYWORD_SQL);
			pstmt.setString(1, keywordIndex);
			pstmt.executeUpdate();
			
			// delete related keywords which are no longer to be referenced by any keywords
			close(pstmt);
			pstmt = connection.prepareStatement(DELETE_UNUSED_RELATED_KEYWORDS_SQL);
			pstmt.executeUpdate();
			return true;
		} catch (SQLException sqlEx) {
			Logger.getLogger(CorrCritMgmtActionDAO.class).error("Error occured when deleting keyword [ID: " + keywordIndex + "].", sqlEx);
			return false;
		} finally {
			close(pstmt);
			releaseConnection();
		}
	}

	/**
	 * <b>updateKeyword</b>
	 * Update keyword and its relations
	 * @param corrMgmtKeywordDTO - CorrMgmtKeywordDTO object containing keyword information
	 * @return -1 for duplicate entry of keyword and its relations
	 * 		   -2 for error occured
	 * 		   0, no error occur
	 */
	public int updateKeyword(CorrMgmtKeywordDTO corrMgmtKeywordDTO) {
		PreparedStatement pstmt = null;
		int count = 0;
		ArrayList<String> arrRelatedKeyword = null;
		ArrayList<String> arrNewRelatedKeyword = null;

		try {
			ensureConnection();
			connection.setAutoCommit(false);
			pstmt = connection.prepareStatement(UPDATE_KEYWORD_SQL);
			pstmt.setString(1, corrMgmtKeywordDTO.getStrName());
			pstmt.setString(2, corrMgmtKeywordDTO.getStrID());

			count = pstmt.executeUpdate();

			if (count > 0) {
				close(pstmt);
				pstmt = connection.prepareStatement(DELETE_KEYWORD_RELATIONS_SQL);
				pstmt.setString(1, corrMgmtKeywordDTO.getStrID());
				pstmt.executeUpdate();

				arrRelatedKeyword = corrMgmtKeywordDTO.getArrRelatedKeyword();

				if (corrMgmtKeywordDTO.getStrNewRelKeyword() != null && corrMgmtKeywordDTO.getStrNewRelKeyword().trim().length() > 0) {
					arrNewRelatedKeyword = insertRelatedKeywords(connection, (corrMgmtKeywordDTO.getStrNewRelKeyword().trim()).split(", "));
					arrRelatedKeyword.addAll(arrNewRelatedKeyword);
				}
				insertKeywordRelations(connection, corrMgmtKeywordDTO);
				
				// delete related keywords which are no longer to be referenced by any keywords
				close(pstmt);
				pstmt = connection.prepareStatement(DELETE_UNUSED_RELATED_KEYWORDS_SQL);
				pstmt.executeUpdate();
			}
			connection.commit();
			return 0;
		} catch (Exception e) {
			Logger.getLogger(CorrCritMgmtActionDAO.class).error("Error occured when updating keyword [ID: " + corrMgmtKeywordDTO.getStrID() + ", Name: " + corrMgmtKeywordDTO.getStrName() + "].", e);
			try {
				connection.rollback();
			} catch(SQLException sqlEx) {
				Logger.getLogger(CorrCritMgmtActionDAO.class).error("Error occured when rollback in updateKeyword method's catch block [ID: " + corrMgmtKeywordDTO.getStrID() + ", Name: " + corrMgmtKeywordDTO.getStrName() + "].", e);
			}
			if(e.toString().indexOf("Duplicate entry ") != -1) {
				Logger.getLogger(CorrCritMgmtActionDAO.class).error("Error occured due to duplicate entry in updateKeyword method's catch block [ID: " + corrMgmtKeywordDTO.getStrID() + ", Name: " + corrMgmtKeywordDTO.getStrName() + "].", e);
				return -1;
			} else {
				Logger.getLogger(CorrCritMgmtActionDAO.class).error("Unknown error in updateKeyword method's catch block [ID: " + corrMgmtKeywordDTO.getStrID() + ", Name: " + corrMgmtKeywordDTO.getStrName() + "].", e);
				return -2;
			}
		} finally {
			close(pstmt);
			releaseConnection();
		}
	}

	/**
	 * <b>getPortList</b>
	 * Retrieves port list
	 * @param strCriteria - PORTs table criteria
	 * @return ArrayList of CorrMgmtPortsDTO containing list of port
	 */
	public ArrayList<CorrMgmtPortsDTO> getPortList(String strCriteria) {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		CorrMgmtPortsDTO portsdto = null;
		ArrayList<CorrMgmtPortsDTO> arrList = null;

		try {
			ensureConnection();
			pstmt = connection.prepareStatement(SELECT_ALL_PORTS_SQL + strCriteria);
			rs = pstmt.executeQuery();
			if(rs.next()) {
				arrList = new ArrayList<CorrMgmtPortsDTO>();
				do {
					portsdto = new CorrMgmtPortsDTO();
					portsdto.setStrID(rs.getString(1));
					portsdto.setStrName(rs.getString(2));
					portsdto.setStrDesc(rs.getString(3));
					portsdto.setStrPorts(rs.getString(4));
					portsdto.setDeletable(!isValueListed(portsdto.getStrID(), SELECT_PORT_RULE_VALUES_SQL, connection));
					arrList.add(portsdto);
				} while(rs.next());
			}
		} catch (SQLException sqlEx) {
			Logger.getLogger(CorrCritMgmtActionDAO.class).error("Error occured when retrieving port list [Criteria: " + strCriteria + "].", sqlEx);
		} finally {
			close(rs);
			close(pstmt);
			releaseConnection();
		}
		return arrList;
	}

	/**
	 * <b>insertPort</b>
	 * Insert port information
	 * @param corrMgmtPortsDTO - CorrMgmtPortsDTO contains port's info
	 * @return -1 for duplicate entry of port and its relations
	 * 		   -2 for error occured
	 * 		   0, no error occur
	 */
	public int insertPort(CorrMgmtPortsDTO corrMgmtPortsDTO) {
		PreparedStatement pstmt = null;

		try {
			ensureConnection();
			pstmt = connection.prepareStatement(INSERT_PORT_SQL);
			pstmt.setString(1, corrMgmtPortsDTO.getStrName());
			pstmt.setString(2, corrMgmtPortsDTO.getStrDesc());
			pstmt.setString(3, corrMgmtPortsDTO.getStrPorts());

			pstmt.executeUpdate();
			return 0;
		} catch (SQLException e) {
			Logger.getLogger(CorrCritMgmtActionDAO.class).error("Error occured when inserting port [Name: " + corrMgmtPortsDTO.getStrName() + 
						", Description: " + corrMgmtPortsDTO.getStrDesc() + ", Port(s): " + corrMgmtPortsDTO.getStrPorts() + "].", e);
			try {
				connection.rollback();
			} catch(SQLException sqlEx) {
				Logger.getLogger(CorrCritMgmtActionDAO.class).error("Error occured when rollback in insertPredefinedPorts method's catch block [Name: " + corrMgmtPortsDTO.getStrName() +
											", Description: " + corrMgmtPortsDTO.getStrDesc() + ", Port(s): " + corrMgmtPortsDTO.getStrPorts() + "].", e);
			}
			if(e.toString().indexOf("Duplicate entry ") != -1) {
				Logger.getLogger(CorrCritMgmtActionDAO.class).error("Error occured due to duplicate entry in insertPredefinedPorts method's catch block [Name: " + corrMgmtPortsDTO.getStrName() +
											", Description: " + corrMgmtPortsDTO.getStrDesc() + ", Port(s): " + corrMgmtPortsDTO.getStrPorts() + "].", e);
				return -1;
			} else {
				Logger.getLogger(CorrCritMgmtActionDAO.class).error("Unknown error in insertPredefinedPorts method's catch block [Name: " + corrMgmtPortsDTO.getStrName() +
											", Description: " + corrMgmtPortsDTO.getStrDesc() + ", Port(s): " + corrMgmtPortsDTO.getStrPorts() + "].", e);
				return -2;
			}
		} finally {
			close(pstmt);
			releaseConnection();
		}
	}

	/**
	 * <b>getPredefinedPortList</b>
	 * Retrieves predefined ports, using criteria as filter
	 * @param strCriteria - PORTs table criteria
	 * @return ArrayList of String contains port list
	 */
	public ArrayList<String> getPredefinedPortList(String strCriteria) {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList<String> arrResult = null;

		try {
			ensureConnection();
			pstmt = connection.prepareStatement(SELECT_PREDEFINED_PORTS_SQL + strCriteria);
			rs = pstmt.executeQuery();
			if(rs.next()) {
				arrResult = new ArrayList<String>();
				do {
					arrResult.add(rs.getString(1));
				} while(rs.next());
			}
		} catch (SQLException sqlEx) {
			Logger.getLogger(CorrCritMgmtActionDAO.class).error("Error occured when retrieving predefined port list [Criteria: " + strCriteria + "].", sqlEx);
		} finally {
			close(rs);
			close(pstmt);
			releaseConnection();
		}
		return arrResult;
	}

	/**
	 * <b>getPort</b>
	 * Retrieves port's information
	 * @param strPortID - port's index
	 * @return information of port
	 */
	public CorrMgmtPortsDTO getPort(String strPortID) {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		CorrMgmtPortsDTO portsdto = null;

		try {
			ensureConnection();
			pstmt = connection.prepareStatement(SELECT_ALL_PORTS_SQL + " WHERE port_index = ?");
			pstmt.setString(1, strPortID);
			rs = pstmt.executeQuery();
			if(rs.next()) {
				portsdto = new CorrMgmtPortsDTO();
				portsdto.setStrID(rs.getString(1));
				portsdto.setStrName(rs.getString(2));
				portsdto.setStrDesc(rs.getString(3));
				portsdto.setStrPorts(rs.getString(4));
				portsdto.setEditable(!isValueListed(portsdto.getStrID(), SELECT_PORT_ACTIVE_RULE_VALUES_SQL, connection));
			}
		} catch (SQLException sqlEx) {
			Logger.getLogger(CorrCritMgmtActionDAO.class).error("Error occured when retrieving predefined port [ID: " + strPortID + "].", sqlEx);
		} finally {
			close(rs);
			close(pstmt);
			releaseConnection();
		}
		return portsdto;
	}

	/**
	 * <b>updatePort</b>
	 * Update port
	 * @param corrMgmtPortsDTO - CorrMgmtPortsDTO containing port's info
	 * @return -1 for duplicate entry of port
	 * 		   -2 for error occured
	 * 		   0, no error occur
	 */
	public int updatePort(CorrMgmtPortsDTO corrMgmtPortsDTO) {
		PreparedStatement pstmt = null;

		try {
			ensureConnection();
			pstmt = connection.prepareStatement(UPDATE_PORT_SQL);
			pstmt.setString(1, corrMgmtPortsDTO.getStrName());
			pstmt.setString(2, corrMgmtPortsDTO.getStrDesc());
			pstmt.setString(3, corrMgmtPortsDTO.getStrPorts());
			pstmt.setString(4, corrMgmtPortsDTO.getStrID());

			pstmt.executeUpdate();
			return 0;
		} catch (SQLException sqlEx) {
			try {
				connection.rollback();
			} catch(SQLException sqlEx2) {
				Logger.getLogger(CorrCritMgmtActionDAO.class).error("Error occured when rollback in updatePredefinedPorts method's catch block [ID: " + corrMgmtPortsDTO.getStrID() + ", Name: "
								+ corrMgmtPortsDTO.getStrName() + ", Description:  " + corrMgmtPortsDTO.getStrDesc() + ", Port(s): " + corrMgmtPortsDTO.getStrPorts() + "].", sqlEx);
			}
			if(sqlEx.toString().indexOf("Duplicate entry ") != -1) {
				Logger.getLogger(CorrCritMgmtActionDAO.class).error("Error occured due to duplicate entry in updatePredefinedPorts method's catch block [ID: " + corrMgmtPortsDTO.getStrID() +
								", Name: " + corrMgmtPortsDTO.getStrName() + ", Description:  " + corrMgmtPortsDTO.getStrDesc() + ", Port(s): " + corrMgmtPortsDTO.getStrPorts() + "].", sqlEx);
				return -1;
			} else {
				Logger.getLogger(CorrCritMgmtActionDAO.class).error("Unknown error in updatePredefinedPorts method's catch block [ID: " + corrMgmtPortsDTO.getStrID() +
								", Name: " + corrMgmtPortsDTO.getStrName() + ", Description:  " + corrMgmtPortsDTO.getStrDesc() + ", Port(s): " + corrMgmtPortsDTO.getStrPorts() + "].", sqlEx);
				return -2;
			}
		} finally {
			close(pstmt);
			releaseConnection();
		}
	}

	/**
	 * <b>deletePort</b>
	 * Delete port
	 * @param strPortID - port's index
	 * @return True if delete port successfully, otherwise return false
	 */
	public boolean deletePort(String strPortID) {
		PreparedStatement pstmt = null;

		try {
			ensureConnection();
			pstmt = connection.prepareStatement(DELETE_PORT_SQL);
			pstmt.setString(1, strPortID);
			pstmt.executeUpdate();
			return true;
		} catch (SQLException sqlEx) {
			Logger.getLogger(CorrCritMgmtActionDAO.class).error("Error occured when deleting predefined port [ID: " + strPortID + "].", sqlEx);
			return false;
		} finally {
			close(pstmt);
			releaseConnection();
		}
	}

	/**
	 * <b>isValueListed</b>
	 * Check if the value is being used by Rules, e.g. IP or Port.
	 * @param value
	 * @param sqlSubStr - query ending with a LIKE clause to be completed with the value pattern
	 * @param connection - a database connection
	 * @return true or false 
	 * @throws SQLException
	 */
	private boolean isValueListed(String value, String sqlSubStr, Connection connection) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String[] arrValue = null;
		boolean result = false;
		StringBuffer valueList = null;

		try {
			pstmt = connection.prepareStatement(sqlSubStr + "?");
			pstmt.setString(1, "%" + value + "%");
			rs = pstmt.executeQuery();

			if(rs.next()) { // value retrieved
				valueList = new StringBuffer();
				do { // retrieve comma separated value and populate them into string buffer
					if(valueList.length() > 0)
						valueList.append(", ");
					valueList.append(rs.getString(1));
				} while(rs.next());

				arrValue = valueList.toString().split(", ");
				outer:for(int i=0; i<arrValue.length; i++) { // loop in string buffer to find the same value(value parameter)
					if(value.equals(arrValue[i])) {
						result = true;
						break outer;
					}
				}
			}
		} finally {
			close(rs);
			close(pstmt);
		}

		return result;
	}
}
