package com.lanverix.constant.common;

public class SharedConstants {

	/** Root folder of the raw log backup, beside the other run-time folders */
	public static final String RAW_LOG_OUTPUT_PATH = "../RAWLOG/";
}
