/*
 * Turns SNMP walk results and SNMP error PDUs from one device into syslog records. dispatch has to
 * run first: it stores the device, its IP and the PDU, presets the common fields, and then hands
 * the bindings or the PDU, along with this parser, to the SNMP controller or the error report
 * generator. The public getDefaultSyslog, translateField, sendSyslog and forwardPdu methods give
 * those callers four things: the preset array, lookups by field code, emission of a finished
 * record and storage of the raw PDU. The array lives as long as the parser, and each dispatch
 * rewrites only the preset indices.
 */
package com.lanverix.syslogd.parser;

import com.lanverix.syslogd.data.DeviceData;
import com.lanverix.syslogd.util.snmp.SnmpController;
import com.lanverix.syslogd.util.snmp.SnmpErrorReportGenerator;

import java.util.Vector;

import org.snmp4j.PDU;
import org.snmp4j.smi.VariableBinding;

public class SnmpWalkParser extends Parser {
    /**
     * These are the field codes for translateField. Codes 0, 1, 2 and 4 select a lookup, and any
     * other code yields an empty string.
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
    public static final int UPD_LOG_TYPE = 23;
    public static final int UPD_SUB_TYPE = 24;
    public static final int UPD_STATUS = 4;

    public static final int MODE_NORMAL_SNMP_MSG = 0;
    public static final int MODE_ERROR_SNMP_MSG = 1;

    /**
     * The parser works on its own copy of the default record, so writes here never reach
     * DEFAULT_SYSLOG.
     */
    private String[] syslogFields = (String[]) DEFAULT_SYSLOG.clone();
    private String deviceIp = "";
    private DeviceData device = null;
    private PDU pdu = null;

    @Override
    public void parse2() {

    }

    public void dispatch(DeviceData device, Vector<VariableBinding> varBinds, PDU pdu, int mode) {
        this.pdu = pdu;
        this.device = device;
        this.deviceIp = device.getStrIP();
        // This call must come after the three assignments, because fillDefaults reads deviceIp and
        // pdu, and a null pdu throws there.
        this.fillDefaults(mode);

        // A mode other than the two constants still gets its fields preset, but nothing is
        // dispatched.
        switch (mode) {
            case MODE_NORMAL_SNMP_MSG: {
                SnmpController.getInstance().dispatchVariableBindings(
                        device.getStrIP(), varBinds, this);
                break;
            }
            case MODE_ERROR_SNMP_MSG: {
                SnmpErrorReportGenerator.getInstance().generateErrorReport(
                        pdu, this);
                break;
            }
        } // switch
    } // dispatch

    private void fillDefaults(int mode) {
        this.syslogFields[26] = super
                .parseDate("now", 0);
        this.syslogFields[0] = deviceIp;
        // The full PDU text is kept as the raw message in index 30.
        this.syslogFields[30] = pdu.toString();
        this.syslogFields[5] = deviceIp;
        this.syslogFields[3] = "snmp";

        switch (mode) {
            case MODE_NORMAL_SNMP_MSG: {
                this.syslogFields[1] = "6"; //INFORMATIONAL
                break;
            }
            case MODE_ERROR_SNMP_MSG: {
                this.syslogFields[1] = "3"; //ERROR
                break;
            }
        }

        this.syslogFields[2] = "16"; //LOCAL0

        this.syslogFields[4] = "0";

        this.syslogFields[11] = "161";
    }

    public void forwardPdu() {
        super.storeUnparseableLog(deviceIp, pdu.toString());
    }

    public void sendSyslog(String[] fields) {
        super.emitSyslog(fields);
    }

    /**
     * Returns the live array rather than a copy, so anything a caller writes into it stays in this
     * parser.
     */
    public String[] getDefaultSyslog() {
        return syslogFields;
    }

    /**
     * The second parameter defaults to empty; only DIRECTION reads it.
     */
    public String translateField(int field, String param1) {
        return translateField(field, param1, "");
    }

    public String translateField(int field, String param1, String param2) {
        String resultValue = "";
        switch (field) {
            case CLASSIFICATION: {
                resultValue = super.classifyIp(param1);
                break;
            }
            case RESOLVE_HOST: {
                resultValue = super.resolveHost(param1);
                break;
            }
            case DIRECTION: {
                resultValue = String.valueOf(super.getTrafficDirection(param1, param2));
                break;
            }
            case UPDATE_TIME: {
                resultValue = super.parseDate("now", 0);
                break;
            }
        }
        return resultValue;
    }
}
