/*
 * Checks the repository layer against the database from scripts/db.sh. pools() creates two
 * connection pools, the default one and the MIB one; a BaseDAO subclass opens a pooled connection,
 * queries the current database and returns the connection. The second test checks the connection
 * probe against the database port and against a port nobody listens on.
 */
package com.lanverix.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lanverix.constant.database.DatabaseConstant;
import com.lanverix.repository.common.BaseDAO;
import com.lanverix.repository.pool.LR_Driver;
import com.lanverix.repository.util.DatabaseConnectionUtil;

/** The connection pools and the DAO base against the real database of scripts/db.sh */
public class RepositoryTest {

	@BeforeClass
	public static void pools() throws Exception {
		// Both pools are built with the same host, port and first argument; the second names the
		// MIB pool id.
		new LR_Driver(2, DatabaseConstant.DB_HOST, DatabaseConstant.DB_PORT);
		new LR_Driver(2, DatabaseConstant.DB_HOST, DatabaseConstant.DB_PORT, DatabaseConstant.MIB_POOL_ID);
	}

	private static class DatabaseNameDAO extends BaseDAO {
		String name(String poolId) throws SQLException {
			// The pool id picks the pool, and closeConnection in finally hands the connection back
			// even if the query fails.
			openConnection(poolId);
			try {
				ResultSet rs = connection.prepareStatement("select database()").executeQuery();
				rs.next();
				return rs.getString(1);
			} finally {
				closeConnection();
			}
		}
	}

	@Test
	public void eachPoolReachesItsDatabaseAndReusesConnections() throws Exception {
		DatabaseNameDAO dao = new DatabaseNameDAO();
		// Five rounds on each pool, so the test passes only if connections handed back by
		// closeConnection serve later calls.
		for (int i = 0; i < 5; i++) {
			assertEquals("lr", dao.name(DatabaseConstant.DEFAULT_POOL_ID));
			assertEquals("lr_mib", dao.name(DatabaseConstant.MIB_POOL_ID));
		}
	}

	@Test
	public void connectionCheckTellsAnOpenFromAClosedPort() throws Exception {
		assertTrue(new DatabaseConnectionUtil(DatabaseConstant.DB_HOST, DatabaseConstant.DB_PORT).isConnectionAvailable());
		// Port 0 gets a free port from the OS; closing the socket right away leaves that port with
		// no listener.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		assertFalse(new DatabaseConnectionUtil("127.0.0.1", String.valueOf(port)).checkConnection());
	}
}
