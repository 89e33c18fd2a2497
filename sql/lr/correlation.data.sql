-- Correlation actions (corr_action.reflect_method names the CorrelationAlert method) and the SMTP settings
INSERT IGNORE INTO corr_action (action_key, action_name, reflect_method) VALUES ('1', 'Email Alert', 'email_alert'), ('2', 'No Action', 'no_action');
INSERT IGNORE INTO sys_config (system_name, const_name, const_val) VALUES
	('sys_email', 'mail.smtp.host', '127.0.0.1'),
	('sys_email', 'mail.smtp.sender', 'logradar@localhost'),
	('sys_email', 'mail.smtp.auth', 'false'),
	('sys_email', 'mail.smtp.auth.user', ''),
	('sys_email', 'mail.smtp.auth.pass', ''),
	('sys_email', 'mail.smtp.max.file.size', '10');
