package com.lanverix.logradarweb.struts2.util;

import java.text.DecimalFormat;

import com.lanverix.constant.reporting.ReportingConstants;

/**
 * Formats a report cell by its column's data type (ReportingConstants.DATA_TYPE_*).
 */
public class DataConverterUtil {

	public String convert(String raw, int dataType) {
		if (dataType == ReportingConstants.DATA_TYPE_DECIMAL) {
			return new DecimalFormat(ReportingConstants.MEGABYTES_FORMAT).format(Double.parseDouble(raw));
		}
		return raw;
	}
}
