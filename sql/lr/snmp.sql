-- SNMP tables of the main database (SnmpDAO, default pool)
CREATE TABLE IF NOT EXISTS snmp_mib_group (
	mib_id INT NOT NULL,
	value VARCHAR(100) NOT NULL,
	PRIMARY KEY (mib_id, value)
);

CREATE TABLE IF NOT EXISTS snmp_walk_devices (
	deviceType VARCHAR(100) NOT NULL PRIMARY KEY,
	ids VARCHAR(255)
);
