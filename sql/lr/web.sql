-- Web console: users, groups, roles, audit trail (the settings, sys_config, are in collector.sql)
CREATE TABLE IF NOT EXISTS sys_admin (
	adminid VARCHAR(50) NOT NULL PRIMARY KEY,
	name VARCHAR(100) NOT NULL DEFAULT '',
	password CHAR(64) NOT NULL DEFAULT '',
	email VARCHAR(255),
	groupid VARCHAR(50) NOT NULL DEFAULT '',
	failed_attempt INT NOT NULL DEFAULT 0,
	suspend CHAR(1) NOT NULL DEFAULT 'N',
	lastlogin DATETIME NULL,
	jsessionid VARCHAR(100) NOT NULL DEFAULT '-',
	last_password_change DATETIME NULL
);
CREATE TABLE IF NOT EXISTS sys_pwdhistory (
	id INT AUTO_INCREMENT PRIMARY KEY,
	adminid VARCHAR(50) NOT NULL,
	password CHAR(64) NOT NULL,
	changed_date DATETIME NOT NULL
);
CREATE TABLE IF NOT EXISTS adm_group (
	groupid VARCHAR(50) NOT NULL PRIMARY KEY,
	description VARCHAR(200)
);
CREATE TABLE IF NOT EXISTS adm_role (
	roleid INT NOT NULL PRIMARY KEY,
	actionlink VARCHAR(200) NOT NULL UNIQUE,
	description VARCHAR(200),
	window_type CHAR(1) NOT NULL DEFAULT '0',
	acessible_all CHAR(1) NOT NULL DEFAULT 'N',
	relation_sel VARCHAR(200),
	relation_rem VARCHAR(200),
	relation_dep VARCHAR(200)
);
CREATE TABLE IF NOT EXISTS adm_grouprole (
	groupid VARCHAR(50) NOT NULL,
	roleid INT NOT NULL,
	PRIMARY KEY (groupid, roleid)
);
CREATE TABLE IF NOT EXISTS adm_audittrail (
	userid VARCHAR(100),
	timestamp DATETIME,
	activity TEXT,
	jsessionid VARCHAR(100),
	KEY (jsessionid)
);
CREATE TABLE IF NOT EXISTS adm_audittrail_backup_file (
	id INT AUTO_INCREMENT PRIMARY KEY,
	delete_date DATETIME,
	file_path VARCHAR(500)
);
