-- Asset discovery settings (stopped, nothing configured) and the data disk check (no one to notify until set)
INSERT IGNORE INTO sys_config (system_name, const_name, const_val) VALUES
('sys_asd', 'dhcp', ''),
('sys_asd', 'email', ''),
('sys_asd', 'status', ''),
('sys_asd', 'last_run_date', ''),
('sys_asd', 'configured_ip', ''),
('sys_asd', 'scheduler', 'daily'),
('sys_asd', 'time', '00:00'),
('sys_asd', 'day', '1'),
('sys_asd', 'date', '1'),
('sys_asd', 'running', 'stop'),
('sys_backup', 'disk_usage_percentage', '90'),
('sys_backup', 'disk_usage_notify', '');
