package com.lanverix.syslogd.util.snmp;

import com.lanverix.syslogd.parser.Parser;

import java.util.HashMap;
import java.util.Vector;

import org.snmp4j.smi.VariableBinding;

/**
 * <p>
 * Interface for Jsnmp4j Handling 
 * 
 */
public interface SnmpInterface {

    /**
     * Process collected variables for an oid and add into data container.
     * @param variableBindings collected variables for an oid
     * @param oidColumns container to store variables for an oid
     */
    public void processVariables(HashMap<String, String> variableBindings, HashMap<String, String> oidColumns);

    /**
     * Process collected variables for an oid and add into data container.
     * @param oid snmp oid
     * @param varCollection collected variables for an oid
     * @param parser SNMP parser instance
     */
    public void processTrap(String oid, Vector<VariableBinding> varCollection, Parser parser);

    /**
     * Send a processing request to the oid processor manager to kick off
     * processing.
     * @param oid snmp oid
     */
    public void processOid(String oid);

    /**
     * Once a given oid variables are populated into container, send it for file
     * export.
     * @param map column entity and value map
     */
    public void processResult(HashMap<String, String> map);

    /**
     * Start up Snmp extension system as a service.
     */
    public void start();
}
