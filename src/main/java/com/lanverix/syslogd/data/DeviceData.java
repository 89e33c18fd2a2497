package com.lanverix.syslogd.data;

import com.lanverix.util.crypto.CipherManager;

/**
 * 
 * <p>Title : DeviceData</p>
 * <p>Description : Variables</p> 
 * 
 */
public final class DeviceData {

	/** Device Id */
	private int deviceId = 0;
	/** Device Port. **/
	private int port = 0;
	/** Device IP address */
	private String ip = "";
	/** Device protocol. */
	private String protocol = "";
	/** File name of the Parser to be used for parsing **/
	private String parserFileName = "";
	/** Device type. */
	private String deviceType = "";
	/** Whether the device is an SNMP device. */
	private boolean snmp = false;
	/** SNMP v3 Security Name. */
	private String snmpSecurityName = "";
	/** SNMP v3 Username. */
	private String snmpUsername = "";
	/** SNMP v3 Authentication type. */
	private String snmpAuthType = "";
	/** SNMP v3 Authentication password. */
	private String snmpAuthPassword = "";
	/** SNMP v3 Privacy type. */
	private String snmpPrivType = "";
	/** SNMP v3 Privacy password. */
	private String snmpPrivPassword = "";
	/** SNMP v3 Engine Id. */
	private String snmpEngineId = "";
	/** SNMP v1 Community. */
	private String community = "";
	/** SNMP version */
	private String snmpVersion = "";
	/** SNMP security level */
	private String snmpv3SecurityLevel = "";
	/** Log type of the device. */
	private String logType = "";
	/** SNMP TRAP Port. */
	private int snmpTrapPort = 0;
	
	/**
	 * Set from snmptrap_protocol only for SNMP devices. Otherwise it stays empty.
	 */
	private String snmpTrapProtocol = "";

	public String getStrSnmpTrapProtocol() {
		return snmpTrapProtocol;
	}

	public void setStrSnmpTrapProtocol(String snmpTrapProtocol) {
		this.snmpTrapProtocol = snmpTrapProtocol;
	}

	public int getSnmpTrapPort() {
		return snmpTrapPort;
	}

	public void setSnmpTrapPort(int snmpTrapPort) {
		this.snmpTrapPort = snmpTrapPort;
	}

	/**
	 * @return the logType
	 */
	public String getStrLogType() {
		return logType;
	}

	/**
	 * @param logType the logType to set
	 */
	public void setStrLogType(String logType) {
		this.logType = logType;
	}

	
	/**
	 * @return the snmpEngineId
	 */
	public String getStrSnmpEngineId() {
		return snmpEngineId;
	}

	/**
	 * @param snmpEngineId the snmpEngineId to set
	 */
	public void setStrSnmpEngineId(String snmpEngineId) {
		this.snmpEngineId = snmpEngineId;
	}

	/**
	 * @return the snmpSecurityName
	 */
	public String getStrSnmpSecurityname() {
		return snmpSecurityName;
	}

	/**
	 * @param snmpSecurityName the snmpSecurityName to set
	 */
	public void setStrSnmpSecurityname(String snmpSecurityName) {
		this.snmpSecurityName = snmpSecurityName;
	}
	
	/**
	 * @return the snmpAuthPassword
	 */
	public String getStrSnmpAuthpassword() {
		// Returns the stored encrypted form, as loaded from the database or produced by the
		// FromInput setter.
		return snmpAuthPassword;
	}

	/**
	 * @return the decrypted snmpAuthPassword
	 */
	public String getStrOriginalSnmpAuthpassword() {
		String decryptedData="";
		
		// A null or empty stored value returns "" without using the cipher.
		if(snmpAuthPassword!=null && snmpAuthPassword.length()>0){
			// The shared CipherManager instance is initialised before every decrypt and encrypt in
			// this class.
			CipherManager.getInstance().init("CIPHER_KEY_PLACEHOLDER");
			decryptedData= CipherManager.getInstance().decryptData(snmpAuthPassword);		
		}
		
		return decryptedData;
		
		
	}

	/**
	 * @param snmpAuthPassword the plain snmpAuthPassword to encrypt and set
	 */
	public void setStrSnmpAuthpasswordFromInput(String snmpAuthPassword) {
		
		// Null or empty input leaves the stored value unchanged, so this setter cannot clear a
		// password.
		if(snmpAuthPassword!=null && snmpAuthPassword.length()>0){
			CipherManager.getInstance().init("CIPHER_KEY_PLACEHOLDER");
			this.snmpAuthPassword = CipherManager.getInstance().encryptData(snmpAuthPassword);		
		}
	}
	
	/**
	 * @param snmpAuthPassword the snmpAuthPassword to set
	 */
	public void setStrSnmpAuthpasswordFromDB(String snmpAuthPassword) {
		// Stores the value as given, with no encryption. It is meant for values already encrypted,
		// so getStrOriginalSnmpAuthpassword can decrypt them.
		this.snmpAuthPassword = snmpAuthPassword;
	}

	/**
	 * @return the snmpAuthType
	 */
	public String getStrSnmpAuthtype() {
		return snmpAuthType;
	}

	/**
	 * @param snmpAuthType the snmpAuthType to set
	 */
	public void setStrSnmpAuthtype(String snmpAuthType) {
		this.snmpAuthType = snmpAuthType;
	}

	/**
	 * @return the snmpPrivPassword
	 */
	public String getStrSnmpPrivpassword() {
		return snmpPrivPassword;
	}

	/**
	 * @return the decrypted snmpPrivPassword
	 */
	public String getStrOriginalSnmpPrivpassword() {
		String decryptedData="";
		
		// A null or empty stored value returns "" without using the cipher.
		if(snmpPrivPassword!=null && snmpPrivPassword.length()>0){
			CipherManager.getInstance().init("CIPHER_KEY_PLACEHOLDER");
			decryptedData= CipherManager.getInstance().decryptData(snmpPrivPassword);		
		}
		
		return decryptedData;

	}
	
	/**
	 * @param snmpPrivPassword the snmpPrivPassword to set
	 */
	public void setStrSnmpPrivpasswordFromDB(String snmpPrivPassword) {
		// Stores the value as given, with no encryption, for values already encrypted in the
		// database.
		this.snmpPrivPassword = snmpPrivPassword;
	}
	
	/**
	 * @param snmpPrivPassword the plain snmpPrivPassword to encrypt and set
	 */
	public void setStrSnmpPrivpasswordFromInput(String snmpPrivPassword) {
		// Null or empty input keeps the previous value rather than clearing it.
		if(snmpPrivPassword!=null && snmpPrivPassword.length()>0){
			CipherManager.getInstance().init("CIPHER_KEY_PLACEHOLDER");
			this.snmpPrivPassword = CipherManager.getInstance().encryptData(snmpPrivPassword);		
		}
	}

	/**
	 * @return the snmpPrivType
	 */
	public String getStrSnmpPrivtype() {
		return snmpPrivType;
	}

	/**
	 * @param snmpPrivType the snmpPrivType to set
	 */
	public void setStrSnmpPrivtype(String snmpPrivType) {
		this.snmpPrivType = snmpPrivType;
	}

	/**
	 * @return the snmpUsername
	 */
	public String getStrSnmpUsername() {
		return snmpUsername;
	}

	/**
	 * @param snmpUsername the snmpUsername to set
	 */
	public void setStrSnmpUsername(String snmpUsername) {
		this.snmpUsername = snmpUsername;
	}

	/**
	 * Function Name: setStrIP
	 * Purpose: SET function for Device IP
	 * @param strIP
	 * @return void
	 */
	public final void setStrIP(String strIP) {
		ip = strIP;
	}

	/**
	 * Function Name: getStrIP
	 * Purpose: GET function ip address
	 * @return java.lang.String
	 */
	public final String getStrIP() {
		return ip;
	}

	/**
	 * Function Name: setIPort
	 * Purpose: SET function for Device Port Information
	 * @param iport
	 * @return void
	 */
	public final void setIPort(int iport) {
		port = iport;
	}

	/**
	 * Function Name: getIPort
	 * Purpose: GET function Device Port Information
	 * @return int
	 */
	public final int getIPort() {
		return port;
	}
	
	/**
	 * Function Name: setStrProtocol
	 * Purpose: SET function for Device Protocol Information
	 * @param strProtocol
	 * @return void
	 */
	public final void setStrProtocol(String strProtocol) {
		protocol = strProtocol;
	}

	/**
	 * Function Name: getStrProtocol
	 * Purpose: GET function sending protocol
	 * @return java.lang.String
	 */
	public final String getStrProtocol() {
		return protocol;
	}
	
	/**
	 * Function Name: setStrParserFileName
	 * Purpose: SET function for ParserFileName
	 * @param strParserFileName
	 * @return void
	 */
	public final void setStrParserFileName(String strParserFileName) {
		parserFileName = strParserFileName;
	}

	/**
	 * Function Name: getStrParserFileName
	 * Purpose: GET function for ParserFileName
	 * @return java.lang.String
	 */
	public final String getStrParserFileName() {
		return parserFileName;
	}

	/**
	 * @return the device id
	 */
	public int getIId() {
		return deviceId;
	}

	/**
	 * @param id the device id to set
	 */
	public void setIId(int id) {
		deviceId = id;
	}

	/**
	 * @return the snmp
	 */
	public boolean isSnmp() {
		return snmp;
	}

	/**
	 * @param snmp the snmp to set
	 */
	public void setSnmp(boolean snmp) {
		this.snmp = snmp;
	}

	/**
	 * @return the deviceType
	 */
	public String getStrDeviceType() {
		return deviceType;
	}

	/**
	 * @param deviceType the deviceType to set
	 */
	public void setStrDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * @return the community
	 */
	public String getStrCommunity() {
		return community;
	}

	/**
	 * @param community the community to set
	 */
	public void setStrCommunity(String community) {
		this.community = community;
	}

	/**
	 * @return the snmpVersion
	 */
	public String getStrSnmpVersion() {
		return snmpVersion;
	}

	/**
	 * @param snmpVersion the snmpVersion to set
	 */
	public void setStrSnmpVersion(String snmpVersion) {
		this.snmpVersion = snmpVersion;
	}

	/**
	 * @return the snmpv3SecurityLevel
	 */
	public String getSnmpv3SecurityLevel() {
		return snmpv3SecurityLevel;
	}

	/**
	 * @param snmpv3SecurityLevel the snmpv3SecurityLevel to set
	 */
	public void setSnmpv3SecurityLevel(String snmpv3SecurityLevel) {
		this.snmpv3SecurityLevel = snmpv3SecurityLevel;
	}

	
}
