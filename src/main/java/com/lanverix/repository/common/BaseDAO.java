package com.lanverix.repository.common;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import com.lanverix.constant.database.DatabaseConstant;
import com.lanverix.logging.core.Logger;

/**
 * <p>Title : BaseDAO</p>
 * Base of the daemons' DAOs: a connection from an LR_Driver pool.
 */
public abstract class BaseDAO {

	protected Connection connection;

	/** Opens a connection of the default pool */
	protected void openConnection() throws SQLException {
		openConnection(DatabaseConstant.DEFAULT_POOL_ID);
	}

	/** Opens a connection of the given pool */
	protected void openConnection(String poolId) throws SQLException {
		connection = DriverManager.getConnection(poolId);
	}

	protected void closeConnection() {
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				Logger.getLogger(BaseDAO.class).error("Could not close connection", e);
			}
			connection = null;
		}
	}

	protected void closeStatement(Statement statement) {
		if (statement != null) {
			try {
				statement.close();
			} catch (SQLException e) {
				Logger.getLogger(BaseDAO.class).error("Could not close statement", e);
			}
		}
	}

	protected void closeResultSet(ResultSet resultSet) {
		if (resultSet != null) {
			try {
				resultSet.close();
			} catch (SQLException e) {
				Logger.getLogger(BaseDAO.class).error("Could not close result set", e);
			}
		}
	}
}
