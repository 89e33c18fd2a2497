-- Unhandled logs screen: the columns the console keeps per source and log type (table of collector.sql)
ALTER TABLE sys_unhandledlog ADD COLUMN IF NOT EXISTS log_type VARCHAR(20);
ALTER TABLE sys_unhandledlog ADD COLUMN IF NOT EXISTS count INT NOT NULL DEFAULT 0;
ALTER TABLE sys_unhandledlog ADD COLUMN IF NOT EXISTS first_log_received DATETIME;
ALTER TABLE sys_unhandledlog ADD COLUMN IF NOT EXISTS last_log_received DATETIME;
