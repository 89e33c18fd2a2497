-- The collector's tables (syslogd/dao SyslogDAO, DashboardDAO)
CREATE TABLE IF NOT EXISTS mgmt_deviceinfo (
	id INT AUTO_INCREMENT PRIMARY KEY,
	ip VARCHAR(50),
	device VARCHAR(100),
	pid INT,
	branch_id INT DEFAULT 0,
	log_type VARCHAR(50),
	status VARCHAR(10),
	username VARCHAR(100),
	securityname VARCHAR(100),
	authenticationprotocol VARCHAR(20),
	authenticationpassword VARCHAR(100),
	privacyprotocol VARCHAR(20),
	privacypassword VARCHAR(100),
	community VARCHAR(100),
	engine_id VARCHAR(100),
	snmpversion VARCHAR(10),
	msgflag VARCHAR(20),
	snmptrap_port INT,
	snmptrap_protocol VARCHAR(10)
);

CREATE TABLE IF NOT EXISTS mgmt_datamaintenance (
	id INT AUTO_INCREMENT PRIMARY KEY,
	value VARCHAR(100) NOT NULL UNIQUE,
	parser VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS mgmt_port (
	id INT AUTO_INCREMENT PRIMARY KEY,
	protocol VARCHAR(10) NOT NULL,
	port INT NOT NULL
);

CREATE TABLE IF NOT EXISTS sys_config (
	system_name VARCHAR(64) NOT NULL,
	const_name VARCHAR(128) NOT NULL,
	const_val TEXT,
	PRIMARY KEY (system_name, const_name)
);

CREATE TABLE IF NOT EXISTS sys_unhandledlog (
	id INT AUTO_INCREMENT PRIMARY KEY,
	device_ip VARCHAR(50) NOT NULL,
	action INT NOT NULL
);

CREATE TABLE IF NOT EXISTS sys_classification (
	cid INT AUTO_INCREMENT PRIMARY KEY,
	name VARCHAR(100),
	class_ip TEXT NOT NULL,
	class_description VARCHAR(255),
	deleted CHAR(1) NOT NULL DEFAULT 'N'
);
