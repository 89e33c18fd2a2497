-- Console settings screens seed: the keyword category of the users' own keywords, the intranet settings, the attachment limit
INSERT IGNORE INTO corr_mgmt_keyword_ctg (keyword_ctg_index, keyword_ctg_name) VALUES (1012, 'User-defined');
INSERT IGNORE INTO sys_config (system_name, const_name, const_val) VALUES
('sys_intranet', 'resolve_internal', 'no'),
('sys_intranet', 'resolve_external', 'no'),
('sys_intranet', 'intranet_ip', ''),
('sys_email', 'mail.smtp.max.file.size', '10');
