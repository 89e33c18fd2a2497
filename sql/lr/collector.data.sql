-- Device types, one a syslog parser of syslogd/parser (SNMP devices use the SNMP parser)
INSERT IGNORE INTO mgmt_datamaintenance (value, parser) VALUES
	('Apache', 'com.lanverix.syslogd.parser.ApacheParser'),
	('Aventail', 'com.lanverix.syslogd.parser.AventailParser'),
	('Barracuda', 'com.lanverix.syslogd.parser.BarracudaParser'),
	('Barracuda Web Application Firewall', 'com.lanverix.syslogd.parser.BarracudaWebAppicationFirewallParser'),
	('Barracuda Web Filter', 'com.lanverix.syslogd.parser.BarracudaWebFilterParser'),
	('BlueCoat', 'com.lanverix.syslogd.parser.BlueCoatParser'),
	('Cisco PIX', 'com.lanverix.syslogd.parser.CiscoPixParser'),
	('FortiBox', 'com.lanverix.syslogd.parser.FortiBoxParser'),
	('Fortigate', 'com.lanverix.syslogd.parser.FortigateParser'),
	('Fortigate2', 'com.lanverix.syslogd.parser.FortigateParser2'),
	('Juniper UTM', 'com.lanverix.syslogd.parser.JuniperUTMParser'),
	('Linksys', 'com.lanverix.syslogd.parser.LinksysParser'),
	('NetScreen', 'com.lanverix.syslogd.parser.NetScreenParser'),
	('Snort', 'com.lanverix.syslogd.parser.SnortParser'),
	('SonicWALL', 'com.lanverix.syslogd.parser.SonicWALLParser'),
	('Sourcefire', 'com.lanverix.syslogd.parser.SourcefireParser'),
	('TopLayer', 'com.lanverix.syslogd.parser.TopLayerParser'),
	('Windows 2003 Events', 'com.lanverix.syslogd.parser.Windows2003EventsParser'),
	('Windows 2008 Events', 'com.lanverix.syslogd.parser.Windows2008EventsParser'),
	('Windows XP Events', 'com.lanverix.syslogd.parser.WindowsXPEventsParser'),
	('SNMP', 'com.lanverix.syslogd.parser.SnmpParser');

INSERT IGNORE INTO mgmt_port (id, protocol, port) VALUES (1, 'udp', 514), (2, 'tcp', 514);

INSERT IGNORE INTO sys_config (system_name, const_name, const_val) VALUES
	('sys_intranet', 'resolve_internal', 'no'),
	('sys_intranet', 'resolve_external', 'no'),
	('sys_intranet', 'intranet_ip', ''),
	('sys_rawlog', 'backup_rawlog', 'false'),
	('sys_snmp', 'collect_statistics', 'true');
