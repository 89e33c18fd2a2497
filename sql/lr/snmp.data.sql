-- The seeded SNMP device type: its MIB rows are those of mib_id 1 (lr_mib's mib_table), its polling walks snmp_walk_oids 1
INSERT IGNORE INTO snmp_mib_group (mib_id, value) VALUES (1, 'SNMP');
INSERT IGNORE INTO snmp_walk_devices (deviceType, ids) VALUES ('SNMP', '1');
