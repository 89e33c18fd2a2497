-- Backup and restore settings
INSERT IGNORE INTO sys_config (system_name, const_name, const_val) VALUES
('sys_backup', 'storage_path', ''),
('sys_backup', 'backup_report', 'false'),
('sys_backup', 'report_days', '0'),
('sys_backup', 'backup_syslog', 'false'),
('sys_backup', 'syslog_days', '0'),
('sys_backup', 'rawlog_days', '0'),
('sys_restore', 'src_path', ''),
('sys_restore', 'dest_path', ''),
('sys_restore', 'last_selected', ''),
('sys_restore', 'status', ''),
('sys_restore', 'restored_list', '');
INSERT IGNORE INTO adm_role (roleid, actionlink, description, window_type, acessible_all) VALUES
(1301, 'backuprestore.action?task=update_restore_search_status', 'Backup and restore - search archived data', '0', 'N'),
(1302, 'backuprestore.action?task=update_restore_status', 'Backup and restore - restore progress', '0', 'N');
