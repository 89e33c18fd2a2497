/*
 * Turns SNMP trap bytes received for a device into normalized log records. parse2 lazily creates
 * one shared thread pool and then one Snmp session per device IP, cached in the static
 * snmpThreadBeans. For SNMPv3 it registers the device's USM user, then injects the raw bytes into
 * the session's CustomUdpTransportMapping as if they had arrived from strHostAddr and nPort. The
 * session decodes them and calls processPdu on the responder registered when the session was
 * created. processPdu saves the PDU text as a raw log, resets syslogFields and passes the variable
 * bindings, together with this parser, to SnmpController. normalizeFields is the public way to
 * finish a record through emitSyslog.
 */
package com.lanverix.syslogd.parser;

import com.lanverix.logging.core.Logger;
import com.lanverix.syslogd.data.DeviceData;
import com.lanverix.syslogd.util.LoggingUtil;
import com.lanverix.syslogd.util.snmp.CustomUdpTransportMapping;
import com.lanverix.syslogd.util.snmp.SnmpController;
import com.lanverix.syslogd.util.snmp.SnmpThreadBean;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Vector;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TcpAddress;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultTcpTransportMapping;
import org.snmp4j.util.MultiThreadedMessageDispatcher;
import org.snmp4j.util.ThreadPool;

public class SnmpParser extends Parser implements CommandResponder {

	/**
	 * Public copies of the inherited index constants with the same values, so code outside this
	 * package can name the positions.
	 */
	public static final int CLASSIFICATION = 0;
	public static final int RESOLVE_HOST = 1;
	public static final int DIRECTION = 2;
	public static final int UPDATE_TIME = 4;
	public static final int UPD_TIME = 27;
	public static final int UPD_SOURCE_IP = 5;
	public static final int UPD_DEST_IP = 7;
	public static final int UPD_SOURCE_HOST = 6;
	public static final int UPD_DEST_HOST = 8;
	public static final int UPD_DIRECTION = 29;
	public static final int UPD_CLASSIFICATION = 15;

	/**
	 * Replaced with a fresh clone for each PDU in fillSyslogFields, so values never carry over
	 * from one trap to the next.
	 */
	private String[] syslogFields = DEFAULT_SYSLOG_FIELDS.clone();
	private String strRawData = null;
	private byte[] bRawData = null;
	private String strDeviceIP = "";
	private String strHostAddr = "";
	private int nPort = 0;
	private DeviceData device = null;
	/**
	 * Only 3 triggers USM user setup in parse2.
	 */
	private int snmpVersion = -1;


	/**
	 * Static, so the pool is shared by every session. The flag is set even when pool creation
	 * throws, so creation is tried only once.
	 */
	private static boolean initialized = false;
	private static ThreadPool threadPool;

	private Snmp snmp = null;
	private TransportMapping transport = null;
	private ByteBuffer byteBuff = null;
	private OID authProtocol;
	private OID privProtocol;

	private PDU pdu = null;
	private static HashMap<String, SnmpThreadBean> snmpThreadBeans = new HashMap<>();

	/**
	 * Only stores the arguments; sessions and decoding wait until parse2 runs.
	 */
	public SnmpParser(String strDeviceIP, byte[] arrByte, String strHost,
			Integer nPort, DeviceData deviceData, Integer snmpVersion) {
		this.strDeviceIP = strDeviceIP;
		this.bRawData = arrByte;
		this.strHostAddr = strHost;
		this.nPort = nPort;
		this.device = deviceData;
		this.snmpVersion = snmpVersion;
	}

	/**
	 * Runs only with raw bytes present. It maps the device's auth type (MD5, SHA) and privacy type
	 * (DES, AES or AES128, AES192, AES256) to protocol IDs. hasAuthOnly marks an empty auth type
	 * and hasPrivOnly an empty privacy type. When both are empty, the user has no protocols. When
	 * only privacy is empty, the user gets the auth protocol and password. Every other case
	 * registers both protocols and passwords. Unrecognised type strings leave the protocol field
	 * as it was.
	 */
	private void configureUsmUser()
			throws UnknownHostException, IOException {
		// if it is SNMPv3
		// Add the device's user to the USM of this session
		if (bRawData != null) {
			// init some var
			String strSnmpPrivtype = device.getStrSnmpPrivtype();
			String strSnmpAuthtype = device.getStrSnmpAuthtype();
			String strSnmpUsername = device.getStrSnmpUsername();
			boolean hasAuthOnly = false;
			boolean hasPrivOnly = false;

			SecurityProtocols p = SecurityProtocols.getInstance();
			p.addDefaultProtocols();
			// A USM is made and added to the global SecurityModels only when none exists yet, so
			// the users of other devices stay registered.
			MPv3 m = (MPv3) snmp.getMessageProcessingModel(MPv3.ID);
			// create engine ID
			byte[] v3ID = m.createLocalEngineID();
			// A local engine ID is created on every call, but it is used only when this call also
			// builds the USM.
			boolean isNewUsm = snmp.getUSM() == null;
			if (isNewUsm) {
				USM usm = new USM(SecurityProtocols.getInstance(),
						new OctetString(v3ID), 0);

				SecurityModels.getInstance().addSecurityModel(usm);
			}

			// initial configuration
			if (strSnmpAuthtype != null
					&& strSnmpAuthtype.length() > 0) {
				if (strSnmpAuthtype.equals("MD5")) {
					authProtocol = AuthMD5.ID;
				} else if (strSnmpAuthtype.equals("SHA")) {
					authProtocol = AuthSHA.ID;
				}

			} else {
				hasAuthOnly = true;
			}

			if (strSnmpPrivtype != null
					&& strSnmpPrivtype.length() > 0) {
				if (strSnmpPrivtype.equals("DES")) {
					privProtocol = PrivDES.ID;
				} else if (strSnmpPrivtype.equals("AES128")
						| strSnmpPrivtype.equals("AES")) {
					privProtocol = PrivAES128.ID;
				} else if (strSnmpPrivtype.equals("AES192")) {
					privProtocol = PrivAES192.ID;
				} else if (strSnmpPrivtype.equals("AES256")) {
					privProtocol = PrivAES256.ID;
				}
			} else {
				hasPrivOnly = true;
			}

			if (hasAuthOnly & hasPrivOnly) {
				UsmUser user = new UsmUser(new OctetString(strSnmpUsername),
						null, null, null, null);
				snmp.getUSM().addUser(new OctetString(strSnmpUsername), null,
						user);
			} else if (!hasAuthOnly & hasPrivOnly) {
					UsmUser user = new UsmUser(new OctetString(strSnmpUsername),
							authProtocol, new OctetString(
									device.getStrOriginalSnmpAuthpassword()),
							null, null);

					snmp.getUSM().addUser(new OctetString(strSnmpUsername), null,
							user);
			} else {
				snmp.getUSM().addUser(
						new OctetString(strSnmpUsername),
						new UsmUser(new OctetString(strSnmpUsername), authProtocol,
								new OctetString(device.getStrOriginalSnmpAuthpassword()),
								privProtocol, new OctetString(
										device.getStrOriginalSnmpPrivpassword())));
			}

			// The engine ID is set only together with a new USM, so a session that already has one
			// keeps its engine ID.
			if (isNewUsm) {
				snmp.setLocalEngine(v3ID, 0, 0);
			}
		}
	}

	/**
	 * Named "Trap" with 50 threads; the MultiThreadedMessageDispatcher of every session draws on
	 * this pool.
	 */
	private void initTrapPool() {
		try {
			SnmpParser.threadPool = ThreadPool.create("Trap", 50);
		} catch (Exception e) {
			Logger.getLogger(SnmpParser.class).warn("Exception", e);
		}
		SnmpParser.initialized = true;
	}

	/**
	 * The listen address comes from the "snmp4j.listenAddress" system property, defaulting to UDP
	 * on all interfaces. A UDP address gets CustomUdpTransportMapping and anything else the TCP
	 * mapping. On an exception the transport stays null, and parse2 then abandons the session
	 * without caching it. No listen call is made here; messages enter through fireProcessMessage
	 * in parse2.
	 */
	private void createSnmpSession(SnmpThreadBean bean) {
		MultiThreadedMessageDispatcher dispatcher = null;
		TransportMapping transport = null;
		try {
			dispatcher = new MultiThreadedMessageDispatcher(threadPool,
					new MessageDispatcherImpl());
			// create the TransportMapping
			Address listenAddress = GenericAddress.parse(System.getProperty(
					"snmp4j.listenAddress", "udp:0.0.0.0/0"));

			if (listenAddress instanceof UdpAddress) {
				transport = new CustomUdpTransportMapping((UdpAddress) listenAddress);
			} else {
				transport = new DefaultTcpTransportMapping((TcpAddress) listenAddress);
			}
		} catch (UnknownHostException e) {
			Logger.getLogger(SnmpParser.class).warn("Unknown Host Exception");

		} catch (IOException e) {
			Logger.getLogger(SnmpParser.class).warn("IOException", e);

		}

		Snmp snmp = new Snmp(dispatcher, transport);

		// Version 1, 2c and 3 processing models are all added, so one session decodes traps of any
		// of these versions.
		snmp.getMessageDispatcher().addMessageProcessingModel(new MPv1());
		snmp.getMessageDispatcher().addMessageProcessingModel(new MPv2c());
		snmp.getMessageDispatcher().addMessageProcessingModel(new MPv3());

		// set listener
		snmp.addCommandResponder(this);

		// set session
		bean.setDispatcher(dispatcher);
		bean.setTransport(transport);
		bean.setSnmp(snmp);

	}

	@Override
	public void parse2() {

		// Initialize snmp session
		try {
			if (!SnmpParser.initialized) {
				initTrapPool();
			}

			// The first parser for a device IP creates and caches the session, and later parsers
			// for that IP reuse it. The registered responder therefore stays the creating
			// instance, whose processPdu and fields handle every PDU decoded through that session.
			if (snmpThreadBeans == null || !snmpThreadBeans.containsKey(strDeviceIP)) {
				SnmpThreadBean snmpBean = new SnmpThreadBean();
				// create snmp session for each device ip
				createSnmpSession(snmpBean);
				// Returning before put means the failed session is not cached, so the next parser
				// for this IP tries again.
				if (snmpBean.getTransport() == null) {
					return;
				}
				snmpThreadBeans.put(strDeviceIP, snmpBean);
			}

			SnmpThreadBean snmpBean = snmpThreadBeans.get(strDeviceIP);
			transport = snmpBean.getTransport();
			snmp = snmpBean.getSnmp();

			// configure user of this snmp session
			if (snmpVersion == 3) {
				configureUsmUser();
			}
		} catch (UnknownHostException e) {
			Logger.getLogger(SnmpParser.class).warn(
					"Unable to init snmp trap pool/receiver");

		} catch (IOException e) {
			Logger.getLogger(SnmpParser.class).warn(
					"Unable to init snmp trap pool/receiver");
		} catch (Exception e) {
			// Setup errors are only logged. Decoding below still runs, and it is skipped only when
			// no transport was obtained.
			Logger.getLogger(SnmpParser.class).warn(
					"Unable to init snmp trap pool/receiver", e);
		}

		if (bRawData != null && bRawData.length > 0) {
			byteBuff = ByteBuffer.wrap(bRawData);
		} else {
			byteBuff = ByteBuffer.wrap(strRawData.getBytes());
		}

		try {
			// The bytes are decoded as if they had come from strHostAddr and nPort. The cast needs
			// the UDP mapping, so with a TCP listen address the cast throws and the catch below
			// logs it.
			if (this.transport != null) {
				// hand the raw trap to the transport for decoding
				UdpAddress udpAddress = new UdpAddress(
						InetAddress.getByName(strHostAddr), nPort);
				((CustomUdpTransportMapping) transport).fireProcessMessage(
						udpAddress, byteBuff);
			}
		} catch (UnknownHostException e) {
			Logger.getLogger(SnmpParser.class).warn(
					"Unable to convert snmp trap logs");
		} catch (Exception e) {
			Logger.getLogger(SnmpParser.class).warn(
					"Unable to convert snmp trap logs");
		}
	}

	@Override
	public synchronized void processPdu(CommandResponderEvent event) {
		// fill syslog fields, emit syslog to normalizedLogs
		pdu = event.getPDU();

		if (pdu != null) {
			Vector vec = null;

			if (pdu instanceof ScopedPDU) {
				ScopedPDU scopePdu = (ScopedPDU) event.getPDU();
				vec = scopePdu.getVariableBindings();
			} else {
				vec = pdu.getVariableBindings();
			}
			// Keyed by the device record's IP, which is not necessarily strDeviceIP.
			addRawLogToContainer(device.getStrIP(), pdu.toString());
			// 1. write raw data to rawData
			// 2. Default syslog fields
			// 3. fill update time
			// 4. fill source IP, fill direction
			fillSyslogFields();
			// Runs after fillSyslogFields, so the dispatched bindings meet freshly reset fields
			// and the current PDU.
			SnmpController.getInstance().dispatchVariableBindings(
					device.getStrIP(), vec, this);
		} else {
			LoggingUtil.Log_Error("No PDU");

		}

	}

	/**
	 * Fill Syslog Fields
	 */
	private void fillSyslogFields() {
		// CLASSIFICATION and UPD_SOURCE_IP both get the device IP, and RAW_LOG gets the PDU text.
		// Direction is computed while UPD_DEST_IP still holds its default "-".
		syslogFields = DEFAULT_SYSLOG_FIELDS.clone();
		syslogFields[TIME_NOW_INDEX] = parseDate("now", 0);
		syslogFields[CLASSIFICATION] = strDeviceIP;
		syslogFields[RAW_LOG] = pdu.toString();

		// UPD source IP
		syslogFields[UPD_SOURCE_IP] = (strDeviceIP);

		int direction = getTrafficDirection(syslogFields[UPD_SOURCE_IP],
				syslogFields[UPD_DEST_IP]);


		syslogFields[UPD_DIRECTION] = String.valueOf(direction);

	}

	/**
	 * Store the current PDU as an unparseable log of this device.
	 */
	public void storeUnparseablePdu() {
		// Relies on pdu having been set by processPdu; it stores whatever PDU arrived last.
		storeUnparseableLog(strDeviceIP, pdu.toString());
	}


	/**
	 * Rewrites the caller's array in place. PROTOCOL becomes a name, for example "17" becomes
	 * "udp". Both host slots are resolved from their IPs, direction is recomputed from both IPs,
	 * and classification comes from the destination IP. The array is then stamped and queued by
	 * emitSyslog.
	 */
	public void normalizeFields(String[] arFields) {
		arFields[PROTOCOL] = resolveProtocol(arFields[PROTOCOL]);
		arFields[UPD_SOURCE_HOST] = resolveHost(arFields[UPD_SOURCE_IP]);
		arFields[UPD_DEST_HOST] = resolveHost(arFields[UPD_DEST_IP]);
		String direction = String.valueOf(getTrafficDirection(arFields[UPD_SOURCE_IP],
				arFields[UPD_DEST_IP]));

		arFields[UPD_DIRECTION] = direction;
		arFields[UPD_CLASSIFICATION] = classifyIp(arFields[UPD_DEST_IP]);

		emitSyslog(arFields);
	}

	/**
	 * Returns the live array rather than a copy, so writes by the caller change this parser's
	 * current record until the next PDU replaces it.
	 */
	public String[] getDefaultSyslog() {
		return syslogFields;
	}

	public DeviceData getDevice() {
		return device;
	}

	public String resolveField(int index, String value) {
		// Passes an empty destination, which only the DIRECTION case reads.
		return resolveFieldWith(index, value, "");
	}

	// Resolve specific tokens
	public String resolveFieldWith(int index, String value, String dstHost) {
		String result = "";

		switch (index) {
		case CLASSIFICATION:
			result = classifyIp(value);
			break;
		case RESOLVE_HOST:
			result = resolveHost(value);
			break;
		case DIRECTION:
			int val = getTrafficDirection(value, dstHost);
			result = String.valueOf(val);
			break;
		case UPDATE_TIME:
			result = parseDate("now", 0);
			break;
		default:
			break;
		}

		return result;
	}


}
