package com.lanverix.logradarweb.struts2.common;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import com.lanverix.logging.core.Logger;

/**
 * <p>Title : BaseDAO</p>
 * Base of the web console's DAOs: a connection from the container's DataSource java:comp/env/jdbc/LR_DB.
 */
public abstract class BaseDAO extends com.lanverix.repository.common.BaseDAO {

	private static DataSource dataSource;

	private static synchronized DataSource getDataSource() throws SQLException {
		if (dataSource == null) {
			try {
				dataSource = (DataSource) new InitialContext().lookup("java:comp/env/jdbc/LR_DB");
			} catch (NamingException e) {
				throw new SQLException("DataSource jdbc/LR_DB not found", e);
			}
		}
		return dataSource;
	}

	/** Opens a connection unless an open one is held */
	protected void ensureConnection() throws SQLException {
		if (connection == null || connection.isClosed()) {
			openConnection();
		}
	}

	protected void openConnection() throws SQLException {
		connection = getDataSource().getConnection();
	}

	protected void releaseConnection() {
		closeConnection();
	}

	protected void close(Statement statement) {
		closeStatement(statement);
	}

	protected void close(ResultSet resultSet) {
		closeResultSet(resultSet);
	}

	/** Runs one parameterised update on a connection of its own; false when it fails or changes no row */
	protected boolean update(String sql, Object... values) {
		PreparedStatement pstmt = null;
		try {
			pstmt = prepare(sql, values);
			return pstmt.executeUpdate() > 0;
		} catch (SQLException e) {
			Logger.getLogger(getClass()).error("Could not run [" + sql + "]", e);
			return false;
		} finally {
			closeStatement(pstmt);
			closeConnection();
		}
	}

	/** The first column of the first row of a parameterised query, on a connection of its own; null without rows */
	protected String queryValue(String sql, Object... values) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = prepare(sql, values);
			rs = pstmt.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			closeResultSet(rs);
			closeStatement(pstmt);
			closeConnection();
		}
	}

	/** The rows of a parameterised query, each column as text, on a connection of its own; none when it fails */
	protected ArrayList<String[]> rows(String sql, Object... values) {
		ArrayList<String[]> rows = new ArrayList<String[]>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = prepare(sql, values);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				String[] row = new String[rs.getMetaData().getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					row[i] = rs.getString(i + 1);
				}
				rows.add(row);
			}
		} catch (SQLException e) {
			Logger.getLogger(getClass()).error("Could not run [" + sql + "]", e);
		} finally {
			closeResultSet(rs);
			closeStatement(pstmt);
			closeConnection();
		}
		return rows;
	}

	private PreparedStatement prepare(String sql, Object[] values) throws SQLException {
		ensureConnection();
		PreparedStatement pstmt = connection.prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			pstmt.setObject(i + 1, values[i]);
		}
		return pstmt;
	}
}
