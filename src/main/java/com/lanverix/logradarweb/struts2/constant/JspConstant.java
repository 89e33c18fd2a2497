package com.lanverix.logradarweb.struts2.constant;

/**
 * <p>Title : JspConstant</p>
 * Names shared by the actions and the JSPs, and the console's global flags.
 */
public class JspConstant {

	public static final String LR_VERSION = "3.1.26";

	public static class SESSION {
		public static final String RESOURCE_BUNDLE_MSG = "rb_msg";
		public static final String RESOURCE_BUNDLE_ERROR = "rb_error";
	}

	public static class REQUEST {
		public static class ATTRIBUTES {
			public static final String INSUFFICIENT_LICENSE = "insufficient_license";
		}
	}

	public static class CONFIGURATION {
		public static String RESTORE_DATA_IN_PROGRESS = "N";
		public static String IMPORT_CONFIG_IN_PROGRESS = "N";
	}

	public static class SETTINGS {
		/** "source" or "destination" (the central site of a data integration) */
		public static String LOCALHOST_ROLE = "source";
	}
}
