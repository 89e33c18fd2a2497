-- Log analytics (forensic search over the stored logs)
CREATE TABLE IF NOT EXISTS frc_main (
	forensicid INT AUTO_INCREMENT PRIMARY KEY,
	name VARCHAR(100) NOT NULL UNIQUE,
	description TEXT,
	datefrom DATETIME,
	dateto DATETIME,
	reportstatus INT NOT NULL DEFAULT 0,
	totalrecords INT NOT NULL DEFAULT 0
);
CREATE TABLE IF NOT EXISTS frc_crit (
	forensicid INT NOT NULL,
	crit_type CHAR(2) NOT NULL,
	crit_value TEXT,
	FOREIGN KEY (forensicid) REFERENCES frc_main (forensicid) ON DELETE CASCADE
);
