/*
 * Acts as a JDBC driver that DriverManager.getConnection(poolId) reaches through connect. Each
 * call reuses an idle physical connection that still passes a validity check, or opens a new one
 * with the MariaDB driver. That connection is wrapped in a proxy whose close hands it back to a
 * bounded idle queue. A static list holds the registered instances. Building a driver for a pool
 * id first deregisters any older one with the same id, and deregistering closes that pool's idle
 * connections.
 */
package com.lanverix.repository.pool;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import com.lanverix.constant.database.DatabaseConstant;
import com.lanverix.logging.core.Logger;

/**
 * <p>Title : LR_Driver</p>
 * A pooling JDBC driver. It registers with the DriverManager under a pool id (DatabaseConstant.DEFAULT_POOL_ID
 * for the main database, DatabaseConstant.MIB_POOL_ID for the MIB database) and hands out pooled connections
 * whose close() returns them to the pool.
 */
public class LR_Driver implements Driver {

	/** The real JDBC driver */
	private static final String JDBC_DRIVER = "org.mariadb.jdbc.Driver";
	/** The database and its account, as the database script creates them */
	public static final String DB_NAME = "lr";
	public static final String MIB_DB_NAME = "lr_mib";
	public static final String DB_USER = "lr";
	public static final String DB_PASSWORD = "lr";

	/**
	 * Guarded by synchronizing on the list in the constructor and in deRegisterDrivers; proxies
	 * check it on close to learn whether their pool is still registered.
	 */
	private static final List<LR_Driver> drivers = new ArrayList<LR_Driver>();

	private final String poolId;
	private final String url;
	private final Driver driver;
	private final BlockingQueue<Connection> idle;
	private final Properties info = new Properties();

	public LR_Driver(int poolSize, String host, String port)
			throws InstantiationException, IllegalAccessException, ClassNotFoundException, SQLException {
		this(poolSize, host, port, DatabaseConstant.DEFAULT_POOL_ID);
	}

	public LR_Driver(int poolSize, String host, String port, String poolId)
			throws InstantiationException, IllegalAccessException, ClassNotFoundException, SQLException {
		this.poolId = poolId;
		// The MIB pool id selects the MIB database; any other id selects the main one.
		this.url = "jdbc:mariadb://" + host + ":" + port + "/"
				+ (DatabaseConstant.MIB_POOL_ID.equals(poolId) ? MIB_DB_NAME : DB_NAME) + DatabaseConstant.UNICODE_SUPPORT;
		this.driver = (Driver) Class.forName(JDBC_DRIVER).newInstance();
		// Capacity limits only idle connections, not those handed out; a poolSize of 0 or below
		// still gives capacity 1.
		this.idle = new ArrayBlockingQueue<Connection>(Math.max(1, poolSize));
		info.setProperty("user", DB_USER);
		info.setProperty("password", DB_PASSWORD);
		synchronized (drivers) {
			// Walks a copy because deRegister removes entries from drivers.
			for (LR_Driver old : new ArrayList<LR_Driver>(drivers)) {
				if (old.poolId.equals(poolId)) {
					old.deRegister();
				}
			}
			DriverManager.registerDriver(this);
			drivers.add(this);
		}
		Logger.getLogger(LR_Driver.class).debug("Connection pool " + poolId + " registered on " + url);
	}

	/** Deregisters every pool and closes its idle connections */
	public static void deRegisterDrivers() {
		synchronized (drivers) {
			for (LR_Driver d : new ArrayList<LR_Driver>(drivers)) {
				d.deRegister();
			}
		}
	}

	private void deRegister() {
		try {
			DriverManager.deregisterDriver(this);
		} catch (SQLException e) {
			Logger.getLogger(LR_Driver.class).error("Could not deregister pool " + poolId, e);
		}
		drivers.remove(this);
		Connection c;
		while ((c = idle.poll()) != null) {
			try {
				c.close();
			} catch (SQLException e) {
				Logger.getLogger(LR_Driver.class).warn("Could not close pooled connection", e);
			}
		}
	}

	public Connection connect(String url, Properties props) throws SQLException {
		// The url argument is the pool id, not a JDBC URL; null for any other string lets
		// DriverManager try its other drivers.
		if (!acceptsURL(url)) {
			return null;
		}
		Connection physical;
		// Idle connections that fail a 2-second validity check are closed and the next one polled;
		// the loop ends with a valid connection, or null once the queue is empty.
		while ((physical = idle.poll()) != null && !physical.isValid(2)) {
			physical.close();
		}
		if (physical == null) {
			// A new connection always uses this pool's own URL and account; the props argument is
			// not used.
			physical = driver.connect(this.url, info);
		}
		return pooled(physical);
	}

	/** Wraps a physical connection so that close() gives it back to the pool */
	private Connection pooled(final Connection physical) {
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class },
				new InvocationHandler() {
					// Per proxy, so a second close does nothing and the physical connection is
					// never queued twice.
					private boolean closed;

					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						String name = method.getName();
						if ("close".equals(name)) {
							if (!closed) {
								closed = true;
								// Rolls back uncommitted work and restores autocommit, so the next
								// borrower gets the connection in autocommit mode.
								if (!physical.getAutoCommit()) {
									physical.rollback();
									physical.setAutoCommit(true);
								}
								// Offers without waiting; the physical connection is closed
								// instead when its pool has been deregistered or the queue is
								// full.
								if (!drivers.contains(LR_Driver.this) || !idle.offer(physical, 0, TimeUnit.SECONDS)) {
									physical.close();
								}
							}
							return null;
						}
						if ("isClosed".equals(name)) {
							return closed || physical.isClosed();
						}
						// After close, every method except close and isClosed throws.
						if (closed) {
							throw new SQLException("Connection is closed");
						}
						try {
							return method.invoke(physical, args);
						} catch (InvocationTargetException e) {
							// Rethrows the physical connection's own exception, so callers see the
							// SQLException and not the reflection wrapper.
							throw e.getCause();
						}
					}
				});
	}

	public boolean acceptsURL(String url) {
		return poolId.equals(url);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties props) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
