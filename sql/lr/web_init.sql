-- Asset discovery (nmap scans of the configured addresses)
CREATE TABLE IF NOT EXISTS asd_data (
	asd_data_id INT AUTO_INCREMENT PRIMARY KEY,
	asd_ip VARCHAR(50),
	asd_hostname VARCHAR(255),
	asd_macaddress VARCHAR(50),
	asd_manufacturer VARCHAR(255),
	asd_os VARCHAR(255),
	asd_status VARCHAR(20),
	asd_runtime DATETIME,
	asd_alias VARCHAR(255),
	asd_last_alias VARCHAR(255) DEFAULT '-',
	asd_last_macaddress VARCHAR(50) DEFAULT '-',
	asd_last_hostname VARCHAR(255) DEFAULT '-',
	asd_last_manufacturer VARCHAR(255) DEFAULT '-',
	asd_last_os VARCHAR(255) DEFAULT '-',
	KEY (asd_ip),
	KEY (asd_macaddress)
);
CREATE TABLE IF NOT EXISTS asd_subdata (
	fk_asd_data_id INT NOT NULL,
	asd_protocol VARCHAR(10),
	asd_port VARCHAR(10),
	asd_state VARCHAR(20),
	asd_service VARCHAR(100),
	asd_version VARCHAR(255),
	FOREIGN KEY (fk_asd_data_id) REFERENCES asd_data (asd_data_id) ON DELETE CASCADE
);
