-- Console settings screens: correlation criteria (predefined IPs, ports, keywords) and their use by rules
CREATE TABLE IF NOT EXISTS corr_mgmt_ip (
	ip_index INT AUTO_INCREMENT PRIMARY KEY,
	ip_name VARCHAR(100) NOT NULL UNIQUE,
	description VARCHAR(255),
	predefined_ip TEXT NOT NULL
);
CREATE TABLE IF NOT EXISTS corr_mgmt_port (
	port_index INT AUTO_INCREMENT PRIMARY KEY,
	port_name VARCHAR(100) NOT NULL UNIQUE,
	description VARCHAR(255),
	predefined_ports TEXT NOT NULL
);
CREATE TABLE IF NOT EXISTS corr_mgmt_keyword_ctg (
	keyword_ctg_index INT NOT NULL PRIMARY KEY,
	keyword_ctg_name VARCHAR(100) NOT NULL
);
CREATE TABLE IF NOT EXISTS corr_mgmt_keyword (
	keyword_index INT AUTO_INCREMENT PRIMARY KEY,
	keyword_ctg_key INT NOT NULL,
	keyword_name VARCHAR(100) NOT NULL,
	UNIQUE (keyword_ctg_key, keyword_name)
);
CREATE TABLE IF NOT EXISTS corr_mgmt_related_keyword (
	related_keyword_index INT AUTO_INCREMENT PRIMARY KEY,
	related_keyword_name VARCHAR(100) NOT NULL UNIQUE
);
CREATE TABLE IF NOT EXISTS corr_mgmt_keyword_rel_keyword (
	keyword_key INT NOT NULL,
	related_keyword_key INT NOT NULL,
	PRIMARY KEY (keyword_key, related_keyword_key),
	FOREIGN KEY (keyword_key) REFERENCES corr_mgmt_keyword (keyword_index) ON DELETE CASCADE
);
-- a rule's predefined criteria: type si/di (source/destination IP group), sp/dp (port group), value the group's index
CREATE TABLE IF NOT EXISTS rule_predefined_settings (
	rule_key VARCHAR(6) NOT NULL,
	predefined_type VARCHAR(2) NOT NULL,
	predefined_value TEXT NOT NULL
);
CREATE TABLE IF NOT EXISTS rule_related_keyword (
	rule_key VARCHAR(6) NOT NULL,
	related_keyword_key INT NOT NULL
);
-- user groups: when a group was last saved (1800-01-01: never)
ALTER TABLE adm_group ADD COLUMN IF NOT EXISTS updateddate DATETIME NOT NULL DEFAULT '1800-01-01 00:00:00';
