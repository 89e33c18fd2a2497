-- Reports: report tables (rpt_master*, the tables rpt_<master>_<report> themselves are made by
-- the reporting engine), export status and statistics, scheduled reporters, their schedulers and tickets.
CREATE TABLE IF NOT EXISTS rpt_master (
	id INT AUTO_INCREMENT PRIMARY KEY,
	report_id INT NOT NULL,
	table_name VARCHAR(64),
	status INT NOT NULL DEFAULT 1,
	total_records INT NOT NULL DEFAULT 0,
	access_timestamp DATETIME NULL,
	mark_deleted_timestamp DATETIME NULL
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS rpt_master_param (
	id INT NOT NULL,
	type INT NOT NULL,
	value VARCHAR(1024) NOT NULL,
	KEY (id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS rpt_export_status (
	id INT NOT NULL,
	path VARCHAR(1024) NOT NULL,
	status INT NOT NULL
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS rpt_export_statistics (
	total_records BIGINT NOT NULL,
	time_used BIGINT NOT NULL
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS rpt_generation_statistics (
	id INT AUTO_INCREMENT PRIMARY KEY,
	asset_discovery CHAR(1),
	correlations INT,
	automated_reports INT,
	log_analytics INT,
	data_restore CHAR(1),
	data_transfer CHAR(1),
	captured_timestamp DATETIME,
	file_size BIGINT,
	time_used BIGINT
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS rpt_scheduled_scheduler (
	scheduler_id INT AUTO_INCREMENT PRIMARY KEY,
	scheduler_name VARCHAR(100) NOT NULL,
	scheduler_type INT NOT NULL,
	type_parameters VARCHAR(100) NULL,
	start_datetime DATETIME NOT NULL
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS rpt_scheduled_reporter (
	auto_rpt_id INT AUTO_INCREMENT PRIMARY KEY,
	user VARCHAR(50),
	name VARCHAR(100) NOT NULL UNIQUE,
	data_range INT NOT NULL,
	scheduler_id INT NOT NULL,
	FOREIGN KEY (scheduler_id) REFERENCES rpt_scheduled_scheduler (scheduler_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS rpt_scheduled_param (
	auto_rpt_id INT NOT NULL,
	type INT NOT NULL,
	value VARCHAR(255) NOT NULL,
	FOREIGN KEY (auto_rpt_id) REFERENCES rpt_scheduled_reporter (auto_rpt_id) ON DELETE CASCADE
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS rpt_scheduled_status (
	start_datetime DATETIME NOT NULL,
	auto_rpt_id INT NOT NULL,
	process_status VARCHAR(20) NOT NULL,
	end_datetime DATETIME NULL,
	FOREIGN KEY (auto_rpt_id) REFERENCES rpt_scheduled_reporter (auto_rpt_id) ON DELETE CASCADE
) ENGINE=InnoDB;
