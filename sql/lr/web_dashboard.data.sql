-- Data integration: off until set, this site a branch ("source") or the head office ("destination")
INSERT IGNORE INTO sys_config (system_name, const_name, const_val) VALUES
('sys_backup', 'data_integration', 'no'),
('sys_backup', 'localhost_role', 'source');
