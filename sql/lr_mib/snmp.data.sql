-- mib_id 1 (the SNMP device type, snmp_mib_group of lr): the OID table mib_standard, for OIDs of any device (key -)
INSERT IGNORE INTO mib_table (`key`, table_name, mib_id) VALUES ('-', 'mib_standard', 1);

-- The generic traps (v1 traps get these OIDs from SnmpBeanLoaderManager), preloaded (priority 1): the trap's name as the log sub type (24)
INSERT IGNORE INTO mib_standard (oid, expression, expression_column_index, priority_id) VALUES
	('1.3.6.1.6.3.1.1.5.1', '(string)coldStart', '24', 1),
	('1.3.6.1.6.3.1.1.5.2', '(string)warmStart', '24', 1),
	('1.3.6.1.6.3.1.1.5.3', '(string)linkDown', '24', 1),
	('1.3.6.1.6.3.1.1.5.4', '(string)linkUp', '24', 1),
	('1.3.6.1.6.3.1.1.5.5', '(string)authenticationFailure', '24', 1),
	('1.3.6.1.6.3.1.1.5.6', '(string)egpNeighborLoss', '24', 1);

-- The MIB-II system group, looked up when met (priority 0): the object's name as the log sub type (24), its value as the message (21)
INSERT IGNORE INTO mib_standard (oid, expression, expression_column_index, priority_id) VALUES
	('1.3.6.1.2.1.1.1', '(string)sysDescr;(value)', '24,21', 0),
	('1.3.6.1.2.1.1.3', '(string)sysUpTime;(value)', '24,21', 0),
	('1.3.6.1.2.1.1.4', '(string)sysContact;(value)', '24,21', 0),
	('1.3.6.1.2.1.1.5', '(string)sysName;(value)', '24,21', 0),
	('1.3.6.1.2.1.1.6', '(string)sysLocation;(value)', '24,21', 0),
	('1.3.6.1.2.1.1.7', '(string)sysServices;(value)', '24,21', 0);

-- What polling walks: the system group (type 1: walk it)
INSERT IGNORE INTO snmp_walk_oids (id, oids, type) VALUES (1, '1.3.6.1.2.1.1', '1');
