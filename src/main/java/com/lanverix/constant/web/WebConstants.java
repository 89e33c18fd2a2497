package com.lanverix.constant.web;

public class WebConstants {
	//The port number of the console
	public static final String CONSOLE_PORT = "59366";
    public static final String PROPERTIES_FILE_NAME = "web.properties";

}
