/*
 * Reads and writes rows of the mgmt_branch table, and each row read becomes a BranchDTO. Every
 * public method builds an SQL string with ? placeholders and hands it, with its values, to
 * runQuery for selects or to runUpdate for inserts, updates and deletes. Both helpers get a fresh
 * connection from getConnection on each call and close it afterwards, so no connection state is
 * kept between calls. Errors are logged rather than thrown: a failed or unconnected read yields an
 * empty list, and a failed write is only logged.
 */
package com.lanverix.logradarweb.struts2.dao;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.dto.BranchDTO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * Has no fields, and each call opens and closes its own connection.
 */
public class BranchActionDAO {
    /**
     * Find branches via search by name, description or path. 
     * Searching using a null or "" string will return all branches.
     * 
     * @param keyword
     * @return
     */
    public List<BranchDTO> searchBranches(String keyword) {
        StringBuffer sql = new StringBuffer();
        
        sql.append("SELECT * FROM ").append("mgmt_branch");
        
        String[] param = null;
        // A null or empty keyword skips the WHERE clause and leaves param null, so runQuery binds
        // nothing and every branch is returned, sorted by name.
        if (keyword != null && !"".equals(keyword)) {
            sql.append(" WHERE branch_name LIKE ? OR description LIKE ? OR path LIKE ? ");
            // Example: keyword "north" becomes "%north%", which is bound to all three
            // placeholders, so a match in any one of the three columns is enough.
            String pattern = "%" + keyword + "%";
            param = new String[] {pattern, pattern, pattern};
        }
        
        sql.append(" ORDER BY branch_name");
        
        return runQuery(sql.toString(), param);    
    }
    
    
    /**
     * Find branch using the branch id
     *  
     * @param branch_id
     * @return
     */
    public BranchDTO findBranchById(String branch_id) {
        StringBuffer sql = new StringBuffer();
        
        sql.append("SELECT * FROM ").append("mgmt_branch");
        sql.append(" WHERE branch_id=?");
        
        List result = runQuery(sql.toString(), new String[] {branch_id}); 
        
        // Only the first row is returned when several match; null comes back when none match or
        // when the query failed.
        return (result.size() > 0) ? (BranchDTO) result.iterator().next() : null;
    }
    
    
    /**
     * Find branch using the branch name
     *  
     * @param branch_name
     * @return
     */
    public BranchDTO findBranchByName(String branch_name) {
        StringBuffer sql = new StringBuffer();
        
        sql.append("SELECT * FROM ").append("mgmt_branch");
        sql.append(" WHERE branch_name=?");
        
        List result = runQuery(sql.toString(), new String[] {branch_name});
        
        // Unlike the LIKE match in searchBranches, branch_name must match exactly; the result is
        // the first matching row or null.
        return (result.size() > 0) ? (BranchDTO) result.iterator().next() : null;
    }
    
    
    /**
     * Find if a branch name is already taken
     * 
     * @param branch_name
     * @param exclude_id
     * @return
     */
    public boolean isBranchNameTaken(String branch_name, String exclude_id) {
        StringBuffer sql = new StringBuffer();
        
        sql.append("SELECT * FROM ").append("mgmt_branch");
        sql.append(" WHERE branch_name=?");
                
        // The exclude id lets an edit check the name against every other branch while ignoring the
        // row being edited. Example: name "HQ" with exclude "5" binds ["HQ", "5"].
        if (exclude_id != null && !"".equals(exclude_id)) {
            sql.append(" AND NOT branch_id=?");
        }
        
        // The same condition picks the array size, so the number of values always matches the
        // placeholders appended above.
        List result = runQuery(sql.toString(), 
                (exclude_id != null && !"".equals(exclude_id)) ? 
                    new String[] {branch_name, exclude_id} : new String[] {branch_name}); 
        
        return (result.size() > 0);
    }
    
    
    /**
     * Find if a branch path is already taken
     * 
     * @param path
     * @param exclude_id
     * @return
     */
    public boolean isBranchPathTaken(String path, String exclude_id) {
        StringBuffer sql = new StringBuffer();
        
        sql.append("SELECT * FROM ").append("mgmt_branch");
        sql.append(" WHERE path=?");
                
        // Same exclusion rule as isBranchNameTaken, applied to the path column.
        if (exclude_id != null && !"".equals(exclude_id)) {
            sql.append(" AND NOT branch_id=?");
        }
        
        List result = runQuery(sql.toString(), 
                (exclude_id != null && !"".equals(exclude_id)) ? 
                    new String[] {path, exclude_id} : new String[] {path}); 
        
        return (result.size() > 0);
    }
    
    
    /**
     * Find if branches exist
     * 
     * @return
     */
    public boolean hasBranches() {
        StringBuffer sql = new StringBuffer();
        
        sql.append("SELECT * FROM ").append("mgmt_branch");
        // At most one row is fetched, since only whether any row exists matters.
        sql.append(" LIMIT 1");
        
        List result = runQuery(sql.toString(), null);
        
        return (result.size() > 0);
    }
    
    
    /**
     * Insert the new branch into the database
     * 
     * @param branch
     */
    public void insertBranch(BranchDTO branch) {
        StringBuffer sql = new StringBuffer();
        
        sql.append("INSERT INTO ").append("mgmt_branch");
        // branch_id is left out so the database supplies it, and last_transfer is not set by this
        // insert.
        sql.append("(branch_name, description, path)");
        sql.append(" VALUES(?, ?, ?)");
        
        runUpdate(sql.toString(), 
                new String[] {branch.getBranch_name(), branch.getDescription(), branch.getPath()});
    }
    
    
    /**
     * Update an existing branch
     *  
     * @param branch
     */
    public void updateBranch(BranchDTO branch) {
        StringBuffer sql = new StringBuffer();
        
        sql.append("UPDATE ").append("mgmt_branch");
        sql.append(" SET branch_name=?, description=?, path=?");
        sql.append(" WHERE branch_id=?");
        
        // Values follow the placeholder order, with branch_id last for the WHERE clause.
        runUpdate(sql.toString(), 
                new String[] {branch.getBranch_name(), branch.getDescription(), branch.getPath(), branch.getBranch_id()});
    }
    
    
    /**
     * Updates the branch's latest transfer record
     * 
     * @param branch_name
     */
    public void updateLastTransfer(String branch_name) {
        StringBuffer sql = new StringBuffer();
        
        sql.append("UPDATE ").append("mgmt_branch");
        sql.append(" SET last_transfer=? WHERE branch_name=?");
        
        // The current time is passed as a java.util.Date, which runUpdate binds as a Timestamp.
        Object[] param = new Object[] {Calendar.getInstance().getTime(), branch_name};
               
        runUpdate(sql.toString(), param);
    }
    
    
    /**
     * Delete an existing branch
     *  
     * @param branch_id
     */
    public void deleteBranch(String branch_id) {
        StringBuffer sql = new StringBuffer();
        
        sql.append("DELETE FROM ").append("mgmt_branch");
        sql.append(" WHERE branch_id=?");
       
        runUpdate(sql.toString(), new String[] {branch_id});    
    }
    
    
    /**
     * Return a list of branch paths given a string of branch_ids (space separated)
     * 
     * @param branch_id_list
     * @return
     */
    public List getBranchPaths(String branch_id_list) {
        Collection tmp = new ArrayList();
        // StringTokenizer splits on whitespace, so "3 7 12" yields three ids, and an empty or
        // blank string yields none.
        StringTokenizer branch_ids = new StringTokenizer(branch_id_list);
        
        while(branch_ids.hasMoreTokens()) {
            tmp.add(branch_ids.nextToken());
        }
        
        String[] param = (String[]) tmp.toArray(new String[0]);
        List branches = new ArrayList();
        
        // With no ids no query is run and an empty list is returned, because an empty IN () list
        // is not valid SQL.
        if (param.length > 0) {
            StringBuffer sql = new StringBuffer();
            
            sql.append("SELECT * FROM ").append("mgmt_branch");
            sql.append(" WHERE branch_id IN (");
            
            // Adds one placeholder per id with commas between them. Three ids produce IN (?,?,?).
            for(int i=0; i<param.length; i++) {
                if (i != 0) sql.append(",");
                sql.append("?");
            }
            
            sql.append(")");  
            
            Iterator results = runQuery(sql.toString(), param).iterator();
            
            while(results.hasNext()) {
                // Only the path of each row is kept. The query has no ORDER BY, so the order is
                // not tied to the order of the ids given.
                branches.add(((BranchDTO)results.next()).getPath());
            }
        }
        
        return branches;
    }
    
    
    /**
     * Get the database JNDI Connection
     * 
     * @return
     */
    protected Connection getConnection() {
        try {
            // Looks up the container's JNDI environment first and then the jdbc/LR_DB data source
            // inside it.
            Context env = (Context) new InitialContext().lookup("java:comp/env");
            DataSource ds = (DataSource) env.lookup("jdbc/LR_DB");
            
            return (ds==null) ? null : ds.getConnection();
        } catch (Exception e) {
            // Any lookup or connection failure is logged and null is returned, and callers treat
            // null as nothing to run.
            Logger.getLogger(BranchActionDAO.class).error("Error while retrieving datasource");
        }
        
        return null;
    }
    
    
    /**
     * Executes a query and returns the results
     * 
     * @param sql
     * @return
     */
    protected List<BranchDTO> runQuery(String sql, String[] param) {
        List results = new ArrayList();
        
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection conn = null;
        
        try {
            conn = getConnection();
        
            if (conn != null) {
                stmt = conn.prepareStatement(sql.toString());
    
                // Every value is bound as a string, with placeholders numbered from 1; a null
                // param array binds nothing.
                if (param != null && param.length > 0) {
                    for(int i=0; i<param.length; i++) {
                        stmt.setString(i+1, param[i]);
                    }
                }
                
                rs = stmt.executeQuery();
                
                // Each row is copied into a new BranchDTO by column name, so the SELECT must
                // return these five columns.
                while(rs.next()) {
                    BranchDTO branch = new BranchDTO();
                    
                    branch.setBranch_id( rs.getString("branch_id") );
                    branch.setBranch_name( rs.getString("branch_name") );
                    branch.setDescription( rs.getString("description") );
                    branch.setPath( rs.getString("path"));
                    branch.setLast_transfer( rs.getTimestamp("last_transfer"));
                    
                    results.add(branch);
                }
            }
        } catch (Exception e) {
            Logger.getLogger(BranchActionDAO.class).error("Error while executing query " + sql, e);
        } finally {
            // Each close has its own guard, so one failing close does not stop the others.
            try {if (stmt != null) stmt.close();} catch (Exception ignore) {}
            try {if (rs != null) rs.close();} catch (Exception ignore) {}
            try {if (conn != null) conn.close();} catch (Exception ignore) {}
        }
        
        
        return results;
    }
    
    
    /**
     * Executes an insert, update or delete query
     * 
     * @param sql
     */
    protected void runUpdate(String sql, Object[] param) {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection conn = null;
        
        try {
            conn = getConnection();
        
            if (conn != null) {
                stmt = conn.prepareStatement(sql);
    
                // Entries are bound by runtime type: a String as text, a Date as a Timestamp, and
                // null as an SQL NULL of type VARCHAR. Only these three cases are bound.
                for(int i=0; i<param.length; i++) {
                    if (param[i] instanceof String) {
                        stmt.setString(i+1, (String)param[i]);
                    } else if (param[i] instanceof Date) {
                        stmt.setTimestamp(i+1, new Timestamp(((Date)param[i]).getTime()));
                    } else if (param[i] == null) {
                        stmt.setNull(i+1, Types.VARCHAR);
                    }
                }
                
                // The affected row count is discarded, so callers cannot tell whether any row
                // changed.
                stmt.executeUpdate();
            }
        } catch (Exception e) {
            Logger.getLogger(BranchActionDAO.class).error("Error while executing query " + sql, e);
        } finally {
            try {if (stmt != null) stmt.close();} catch (Exception ignore) {}
            try {if (rs != null) rs.close();} catch (Exception ignore) {}
            try {if (conn != null) conn.close();} catch (Exception ignore) {}
        }
    }
}
