-- Correlation engine: correlations, their rules and rule criteria, actions and alert recipients.

CREATE TABLE IF NOT EXISTS corr_action (
	action_key VARCHAR(6) NOT NULL PRIMARY KEY,
	action_name VARCHAR(64) NOT NULL,
	reflect_method VARCHAR(64) NOT NULL
);

CREATE TABLE IF NOT EXISTS corr_main (
	corr_index VARCHAR(6) NOT NULL PRIMARY KEY,
	corr_name VARCHAR(128) NOT NULL UNIQUE,
	corr_desc TEXT,
	severity_level VARCHAR(32),
	alert_name VARCHAR(128),
	action_key VARCHAR(6),
	rule_grouping TEXT,
	rule_grouping_for_display TEXT,
	status VARCHAR(16)
);

CREATE TABLE IF NOT EXISTS corr_rule (
	corr_key VARCHAR(6) NOT NULL,
	rule_key VARCHAR(6) NOT NULL,
	threshold INT NOT NULL,
	rule_condition VARCHAR(64),
	overall_frequency INT NOT NULL,
	PRIMARY KEY (corr_key, rule_key),
	FOREIGN KEY (corr_key) REFERENCES corr_main (corr_index) ON DELETE CASCADE
);

CREATE TABLE IF NOT EXISTS corr_alert_rec (
	corr_key VARCHAR(6) NOT NULL,
	adminid VARCHAR(64) NOT NULL,
	PRIMARY KEY (corr_key, adminid),
	FOREIGN KEY (corr_key) REFERENCES corr_main (corr_index) ON DELETE CASCADE
);

CREATE TABLE IF NOT EXISTS rule_main (
	rule_index VARCHAR(6) NOT NULL PRIMARY KEY,
	rule_name VARCHAR(128) NOT NULL,
	rule_desc TEXT
);

-- rule criteria: one value a row
CREATE TABLE IF NOT EXISTS rule_ext_code (rule_key VARCHAR(6) NOT NULL, ext_code TEXT NOT NULL, FOREIGN KEY (rule_key) REFERENCES rule_main (rule_index) ON DELETE CASCADE);
CREATE TABLE IF NOT EXISTS rule_device (rule_key VARCHAR(6) NOT NULL, device_ip VARCHAR(64) NOT NULL, FOREIGN KEY (rule_key) REFERENCES rule_main (rule_index) ON DELETE CASCADE);
CREATE TABLE IF NOT EXISTS rule_src_ip (rule_key VARCHAR(6) NOT NULL, src_ip VARCHAR(64) NOT NULL, FOREIGN KEY (rule_key) REFERENCES rule_main (rule_index) ON DELETE CASCADE);
CREATE TABLE IF NOT EXISTS rule_dest_ip (rule_key VARCHAR(6) NOT NULL, dest_ip VARCHAR(64) NOT NULL, FOREIGN KEY (rule_key) REFERENCES rule_main (rule_index) ON DELETE CASCADE);
CREATE TABLE IF NOT EXISTS rule_src_host (rule_key VARCHAR(6) NOT NULL, src_host VARCHAR(255) NOT NULL, FOREIGN KEY (rule_key) REFERENCES rule_main (rule_index) ON DELETE CASCADE);
CREATE TABLE IF NOT EXISTS rule_dest_host (rule_key VARCHAR(6) NOT NULL, dest_host VARCHAR(255) NOT NULL, FOREIGN KEY (rule_key) REFERENCES rule_main (rule_index) ON DELETE CASCADE);
CREATE TABLE IF NOT EXISTS rule_src_port (rule_key VARCHAR(6) NOT NULL, src_port VARCHAR(32) NOT NULL, FOREIGN KEY (rule_key) REFERENCES rule_main (rule_index) ON DELETE CASCADE);
CREATE TABLE IF NOT EXISTS rule_dest_port (rule_key VARCHAR(6) NOT NULL, dest_port VARCHAR(32) NOT NULL, FOREIGN KEY (rule_key) REFERENCES rule_main (rule_index) ON DELETE CASCADE);
CREATE TABLE IF NOT EXISTS rule_pck_sent (rule_key VARCHAR(6) NOT NULL, pck_sent VARCHAR(32) NOT NULL, FOREIGN KEY (rule_key) REFERENCES rule_main (rule_index) ON DELETE CASCADE);
CREATE TABLE IF NOT EXISTS rule_pck_rec (rule_key VARCHAR(6) NOT NULL, pck_rec VARCHAR(32) NOT NULL, FOREIGN KEY (rule_key) REFERENCES rule_main (rule_index) ON DELETE CASCADE);
CREATE TABLE IF NOT EXISTS rule_byte_sent (rule_key VARCHAR(6) NOT NULL, byte_sent VARCHAR(32) NOT NULL, FOREIGN KEY (rule_key) REFERENCES rule_main (rule_index) ON DELETE CASCADE);
CREATE TABLE IF NOT EXISTS rule_byte_rec (rule_key VARCHAR(6) NOT NULL, byte_rec VARCHAR(32) NOT NULL, FOREIGN KEY (rule_key) REFERENCES rule_main (rule_index) ON DELETE CASCADE);
CREATE TABLE IF NOT EXISTS rule_keyword (rule_key VARCHAR(6) NOT NULL, keyword VARCHAR(255) NOT NULL, FOREIGN KEY (rule_key) REFERENCES rule_main (rule_index) ON DELETE CASCADE);
CREATE TABLE IF NOT EXISTS rule_log_sev (rule_key VARCHAR(6) NOT NULL, log_sev VARCHAR(32) NOT NULL, FOREIGN KEY (rule_key) REFERENCES rule_main (rule_index) ON DELETE CASCADE);
CREATE TABLE IF NOT EXISTS rule_pattern (rule_key VARCHAR(6) NOT NULL, pattern TEXT NOT NULL, FOREIGN KEY (rule_key) REFERENCES rule_main (rule_index) ON DELETE CASCADE);
CREATE TABLE IF NOT EXISTS rule_username (rule_key VARCHAR(6) NOT NULL, username VARCHAR(255) NOT NULL, FOREIGN KEY (rule_key) REFERENCES rule_main (rule_index) ON DELETE CASCADE);
