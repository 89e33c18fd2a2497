-- Dashboard and data transfer: the branches whose data the head office receives (also the devices' branch_id)
CREATE TABLE IF NOT EXISTS mgmt_branch (
	branch_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	branch_name VARCHAR(100) NOT NULL UNIQUE,
	description VARCHAR(200),
	path VARCHAR(255),
	last_transfer DATETIME NULL
);
