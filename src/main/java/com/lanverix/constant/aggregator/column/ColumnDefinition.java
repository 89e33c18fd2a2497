package com.lanverix.constant.aggregator.column;

import com.lanverix.reader.persistence.ColumnType;

/**
 * Names and types of the 34 columns of a normalized record. The names go into the report and
 * index file names, so they hold letters and digits only.
 */
public final class ColumnDefinition {
	private static final String[] COLUMN_NAMES = { "DeviceIp", "Severity", "Facility", "Protocol", "Status",
			"SourceIp", "SourceHost", "DestinationIp", "DestinationHost", "SourceInterface", "DestinationInterface",
			"SourcePort", "DestinationPort", "SourceEmail", "DestinationEmail", "ClassId", "BytesSent",
			"BytesReceived", "PacketsSent", "PacketsReceived", "VirusName", "Message", "UrlReference", "LogType",
			"LogSubType", "AttackId", "LogTime", "UpdateTime", "UrlRelated", "Direction", "RawLog", "Duration",
			"Category", "Username" };

	private static final int I = ColumnType.IP_ADDRESS, T = ColumnType.TEXT, N = ColumnType.INTEGER,
			D = ColumnType.DATE_TIME;
	private static final int[] COLUMN_TYPES = { I, N, N, T, T, I, T, I, T, T, T, N, N, T, T, N, N, N, N, N, T, T, T,
			T, T, T, D, D, T, N, T, N, T, T };

	private ColumnDefinition() {
	}

	public static String getColumnName(int columnIndex) {
		return COLUMN_NAMES[columnIndex];
	}

	public static int getColumnType(int columnIndex) {
		return COLUMN_TYPES[columnIndex];
	}
}
