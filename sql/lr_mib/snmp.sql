-- SNMP tables of the MIB database (SnmpDAO, pool jdbc:lr:mib); the OID tables named in mib_table.table_name
-- have the columns oid, expression, expression_column_index, regex, regex_column_index, priority_id, ignored
CREATE TABLE IF NOT EXISTS mib_table (
	`key` VARCHAR(255) NOT NULL,
	table_name VARCHAR(100) NOT NULL,
	mib_id INT NOT NULL,
	PRIMARY KEY (mib_id, `key`)
);

-- ignored is INVISIBLE: the updater's column-less INSERT gives two values, while isOidExist2 filters on ignored
CREATE TABLE IF NOT EXISTS snmp_statistics (
	oid VARCHAR(255) NOT NULL,
	count INT NOT NULL DEFAULT 0,
	ignored INT NOT NULL DEFAULT 0 INVISIBLE
);

-- an OID table of mib_table.table_name (translation rows of the standard MIBs)
CREATE TABLE IF NOT EXISTS mib_standard (
	oid VARCHAR(255) NOT NULL PRIMARY KEY,
	expression TEXT,
	expression_column_index VARCHAR(100),
	regex TEXT,
	regex_column_index VARCHAR(100),
	priority_id INT NOT NULL DEFAULT 0,
	ignored INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS custom_device_specific (
	device VARCHAR(100) NOT NULL,
	class_parser VARCHAR(255),
	method VARCHAR(100)
);

CREATE TABLE IF NOT EXISTS snmp_walk_oids (
	id INT AUTO_INCREMENT PRIMARY KEY,
	oids TEXT,
	type VARCHAR(50)
);

CREATE TABLE IF NOT EXISTS post_oids_conversion (
	oid VARCHAR(255) NOT NULL,
	expressions TEXT
);

CREATE TABLE IF NOT EXISTS post_function_oids_conversion (
	oid VARCHAR(255) NOT NULL,
	expressions TEXT,
	expression_column_index VARCHAR(100)
);

CREATE TABLE IF NOT EXISTS post_invoke_custom_function (
	oid VARCHAR(255) NOT NULL,
	invoke_functions TEXT,
	store_columns VARCHAR(255),
	save_columns VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS column_value_reset_conversion (
	oid VARCHAR(255) NOT NULL,
	expressions TEXT
);
