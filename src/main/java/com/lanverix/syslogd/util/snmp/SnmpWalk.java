/*
 * Polls SNMP devices on a timer in two phases: a first walk that follows GETNEXT replies through
 * each configured subtree, then repeated GETs of the OIDs that walk found. setSnmpDevices or
 * addSnmpDevice loads walk definitions per device type through SnmpDAO and marks devices
 * MODE_INIT_FIRST_TIME. run, called by the timer, starts an SnmpWalkSender for each device with a
 * known mode and moves first-time devices to MODE_RUN. Senders share static tables of SNMP4J
 * sessions and targets keyed by "udp:IP/161". Their asynchronous replies chain further GETNEXT
 * senders, record the returned OIDs per IP in htCurrentSnmpWalkOids, and pass each reply to
 * SnmpWalkParser, so later runs GET exactly what the walk stored.
 */
package com.lanverix.syslogd.util.snmp;

import com.lanverix.logging.core.Logger;
import com.lanverix.syslogd.bean.SnmpBean;
import com.lanverix.syslogd.dao.SnmpDAO;
import com.lanverix.syslogd.data.DeviceData;
import com.lanverix.syslogd.parser.Parser;
import com.lanverix.syslogd.parser.SnmpWalkParser;
import com.lanverix.syslogd.util.SnmpStatusUpdaterThread;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TimerTask;
import java.util.Vector;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Session;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.TransportMapping;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.MessageProcessingModel;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Being a TimerTask, run is what a java.util.Timer calls on each tick; all tables are static, so
 * every instance shares the same device, session and OID state.
 */
public class SnmpWalk extends TimerTask {
    /**
     * Keyed by device IP; null until setSnmpDevices runs, so addSnmpDevice and removeSnmpDevice2
     * need that call first.
     */
    public static Hashtable<String, DeviceData> htSnmpDevices = null;
    public static Hashtable<String, SnmpBean[]> htDbSnmpWalkOids = new Hashtable<>(); // device type -> walk OIDs loaded from the database

    /**
     * IP to a list of lists: each inner list holds the "oid_beanId" strings from one stored walk
     * reply, and run re-sends each inner list as one GET.
     */
    public static Hashtable<String, ArrayList> htCurrentSnmpWalkOids = new Hashtable< String, ArrayList>();
    //Will be in memory Hashtable
    private static Hashtable<String, Snmp> snmpSessions = new Hashtable<>();
    /**
     * Same key as the session table; holds a UserTarget for V3 devices and a CommunityTarget
     * otherwise, built on the first send.
     */
    private static Hashtable<String, Target> snmpTargets = new Hashtable<>();
    /**
     * IP to MODE_INIT_FIRST_TIME or MODE_RUN; run skips any device with no entry here.
     */
    private static Hashtable<String, Integer> deviceStates = new Hashtable<>();
    private static SnmpDAO snmpDao = new SnmpDAO();
    private static boolean running = false;
    private static final int SNMP_PORT = 161;
    public static SnmpWalk snmpWalk = null;
    /**
     * Device modes, also used as a sender's walkType: the first picks GETNEXT and walking, the
     * second picks plain GET.
     */
    public static final int MODE_INIT_FIRST_TIME = 1;
    public static final int MODE_RUN = 2;
    /**
     * Per-OID step types read from a bean's type list: 0 re-sends the original OID on each walk
     * step, 1 advances to the OID the agent returned.
     */
    public static final int REMAIN_ORIGINAL = 0;
    public static final int GET_NEXT_OID = 1;
    private static final String OID_SEPARATOR = ",";
    private static final String TYPE_SEPARATOR = ",";
    private static final String INDEX_SEPARATOR = "_";
    private static final String END_OF_MIB_VIEW = "endOfMibView";
    private static final String NO_SUCH_OBJECT = "noSuchObject";
    private static final String VERSION_V1 = "V1";
    private static final String VERSION_V3 = "V3";
    private static final String VERSION_V2C = "V2C";
    private static final String SECURITY_NO_AUTH_NO_PRIV = "noAuthNoPriv";
    private static final String SECURITY_AUTH_NO_PRIV = "authNoPriv";
    private static final String SECURITY_AUTH_PRIV = "authPriv";

    /**
     * Lazily creates the shared instance; synchronized so concurrent first callers get the same
     * object.
     */
    public static synchronized SnmpWalk getInstance() {
        if (snmpWalk == null) {
            snmpWalk = new SnmpWalk();
        }
        return snmpWalk;
    }

    public void setSnmpDevices(Hashtable<String, DeviceData> htTmp) {
        // A null argument becomes an empty table, so later reads of htSnmpDevices do not meet null
        // after this call.
        htSnmpDevices = (htTmp == null ? new Hashtable<String, DeviceData>() : htTmp);
        // Must follow the assignment above, since both initialization steps read htSnmpDevices.
        initialize();
    }

    private void initialize() {
        loadDbWalkOids();
        initDeviceStates();
    }

    /**
     * Queries the DAO once per distinct device type; types with zero beans get no entry, so run
     * never starts a walk for their devices.
     */
    private void loadDbWalkOids() {
        SnmpBean[] beans = null;
        ArrayList<String> deviceTypes = collectDeviceTypes();
        String query = "";
        for (String strDeviceType : deviceTypes) {
            beans = snmpDao.loadSnmpWalkOids(strDeviceType);
            if (beans.length > 0) {
                htDbSnmpWalkOids.put(strDeviceType, beans);
            }
        }


    }

    /**
     * Puts every known device back into first-time mode, so the next run starts a fresh walk for
     * each.
     */
    private void initDeviceStates() {
        if (htSnmpDevices == null || htSnmpDevices.size() <= 0) {
            return;
        }

        String strKey = "";
        for (String strDevKey : htSnmpDevices.keySet()) {
            deviceStates.put(strDevKey, new Integer(MODE_INIT_FIRST_TIME));
        }

    }

    /**
     * Returns each device type once, in iteration order of the device table; an empty or null
     * table gives an empty list.
     */
    private ArrayList<String> collectDeviceTypes() {
        DeviceData device = null;
        String strKey = "";
        Object obj = null;
        ArrayList<String> deviceTypes = new ArrayList<>();

        if (htSnmpDevices == null || htSnmpDevices.size() <= 0) {
            return deviceTypes;
        }

        //htSnmpDevices=<IP,DeviceData>
        for (String strDevKey : htSnmpDevices.keySet()) {
            device = htSnmpDevices.get(strDevKey);
            if (!deviceTypes.contains(device.getStrDeviceType())) {
                deviceTypes.add(device.getStrDeviceType());
            }
        }

        return deviceTypes;
    }

    /**
     * Synchronized with removeSnmpDevice2 so a re-addressed device is dropped and re-added as one
     * step.
     */
    public synchronized void addSnmpDevice(DeviceData device, String strOldIp) {
        String strIP = "";

        if (strOldIp != null) /*-- remove the old entry before adding the device again --- */ {
            // Drops the old IP's state, recorded OIDs and its cached session, which is closed,
            // before the new address is registered.
            removeSnmpDevice2(strOldIp);
        }

        strIP = device.getStrIP();

        // An IP already present keeps its existing DeviceData; the new object does not replace it.
        if (!htSnmpDevices.containsKey(strIP)) {
            htSnmpDevices.put(strIP, device);
        }

        // Loads walk OIDs only for a type not seen before, so adding many devices of one type
        // queries the DAO once.
        if (!htDbSnmpWalkOids.containsKey(device.getStrDeviceType())) {
            SnmpBean[] beans = snmpDao.loadSnmpWalkOids(device.getStrDeviceType());
            if (beans.length > 0) {
                htDbSnmpWalkOids.put(device.getStrDeviceType(), beans);
            }

        }
        // A new IP starts in first-time mode; an IP that already has a state keeps it, so its walk
        // is not restarted.
        if (!deviceStates.containsKey(strIP)) {
            deviceStates.put(strIP, new Integer(MODE_INIT_FIRST_TIME));
        }

    }

    /**
     * Clears every trace of the IP: device entry, mode, recorded walk OIDs, cached session and
     * target. Any exception is logged rather than thrown.
     */
    public synchronized void removeSnmpDevice2(String strIp) {
        Iterator it = null;
        String strKey = "";

        try {
            synchronized (htSnmpDevices) {
                if (htSnmpDevices.containsKey(strIp)) {
                    htSnmpDevices.remove(strIp);
                }
            }
            if (deviceStates.containsKey(strIp)) {
                deviceStates.remove(strIp);
            }
            if (htCurrentSnmpWalkOids.containsKey(strIp)) {
                htCurrentSnmpWalkOids.remove(strIp);
            }

            // Session keys are built the same way as in sendRequest, so this matches the one entry
            // for the device; the iterator's remove is used so the table can be changed while
            // iterating.
            for (it = snmpSessions.keySet().iterator(); it.hasNext();) {
                strKey = (String) it.next();
                if (!strKey.equals("udp:" + strIp + "/" + SNMP_PORT)) {
                    continue;
                }
                Snmp snmp = snmpSessions.get(strKey);
                try {
                    if (snmp != null) {
                        // A failure while closing is ignored so the entry is still removed below.
                        snmp.close();
                    }
                } catch (Exception ex) {
                }
                it.remove();
                // Keys are unique, so the loop can stop at the first match.
                break;
            }
            for (it = snmpTargets.keySet().iterator(); it.hasNext();) {
                strKey = (String) it.next();
                if (!strKey.equals("udp:" + strIp + "/" + SNMP_PORT)) {
                    continue;
                }
                it.remove();
                break;
            }
        } catch (Exception e) {
            Logger.getLogger(SnmpWalk.class).warn("Error in removeSnmpDevice() - " + strIp, e);
        }
    }

    @Override
    public void run() {
        Hashtable<String, DeviceData> htClone = null;
        DeviceData device = null;
        ArrayList oids = null;
        String strKey = "";
        int tmpStateFlag = -1; //Flag to specify if the Device was Just Added Or Not

        if (htSnmpDevices == null || htSnmpDevices.size() <= 0) {
            return;
        }
        // Iterates a shallow copy so devices added or removed during this run do not disturb the
        // loop; DeviceData objects themselves are shared.
        htClone = (Hashtable<String, DeviceData>) htSnmpDevices.clone();

        for (String strDevKey : htClone.keySet()) {
            // Devices with no state give -1 and fall to the default branch, so nothing is sent for
            // them.
            tmpStateFlag = deviceStates.get(strDevKey) == null ? -1 : deviceStates.get(strDevKey).intValue();
            switch (tmpStateFlag) {
                case MODE_INIT_FIRST_TIME:
                    device = htClone.get(strDevKey);
                    // With no walk definitions loaded at all, the break comes before the state
                    // change, so the device stays in first-time mode and is tried again on the
                    // next tick.
                    if (htDbSnmpWalkOids == null || htDbSnmpWalkOids.size() <= 0) {
                        break;
                    }
                    if (htDbSnmpWalkOids.containsKey(device.getStrDeviceType())) {
                        // The sender does its work in its constructor: each bean's request is sent
                        // there, and replies continue the walk asynchronously.
                        new SnmpWalkSender(device, htDbSnmpWalkOids.get(device.getStrDeviceType()), MODE_INIT_FIRST_TIME);
                    }
                    // Set even when the device type had no beans, so such a device moves to GET
                    // mode with nothing recorded and sends nothing.
                    deviceStates.put(strDevKey, MODE_RUN);
                    break;
                case MODE_RUN:
                    if (htCurrentSnmpWalkOids == null || htCurrentSnmpWalkOids.size() <= 0) {
                        break;
                    }

                    oids = null;
                    ArrayList alShared = htCurrentSnmpWalkOids.get(strDevKey);
                    if (alShared != null) {
                        // storeAndParse appends to this list under the same lock from response
                        // threads, so it is copied under the lock and the copy is sent.
                        synchronized (alShared) {
                            oids = new ArrayList(alShared);
                        }
                    }
                    if (oids != null && oids.size() > 0) {
                        new SnmpWalkSender(htClone.get(strDevKey), oids, MODE_RUN);
                    }
                    break;
                default:
                    break;
            }
        }
        // Pairs with addPendingKey in storeAndParse, which queues the IP of each device whose
        // reply was stored.
        SnmpStatusUpdaterThread.getInstance().flushPendingKeys();
    }

    /**
     * Closes and removes every cached session; the target table is left as is. A close failure is
     * logged and removal is still attempted.
     */
    public void closeAll2() {

        if (snmpSessions == null || snmpSessions.size() <= 0) {
            return;
        }

        String strKey = "";
        Snmp snmp = null;
        Iterator it = null;
        for (it = snmpSessions.keySet().iterator(); it.hasNext();) {
            strKey = (String) it.next();
            snmp = snmpSessions.get(strKey);
            try {
                snmp.close();
            } catch (java.io.IOException ex) {
                Logger.getLogger(SnmpWalk.class).warn("Error in closeAll() ", ex);
            }
            try {
                it.remove();
            } catch (Exception e) {
                Logger.getLogger(SnmpWalk.class).warn("Error in closeAll() ", e);
            }
        }

    }

    /**
     * Inner class sending one device's requests. Each constructor sends at once, and a reply in
     * walk mode may construct another sender for the next step. The session, targets and address
     * fields are filled by sendRequest on each send.
     */
    public class SnmpWalkSender {

        private DeviceData device = null;
        private SnmpBean bean = null;
        private int walkType = REMAIN_ORIGINAL;
        private Address address = null;
        private TransportMapping transportMapping = null;
        private Snmp snmp = null;
        private USM usm = null;
        private CommunityTarget communityTarget = null;
        private UserTarget userTarget = null;

        /**
         * Builds requests from database beans. A bean's OID and type fields may be comma lists
         * that pair by position, e.g. oid "A,B" with type "1,0" walks A and re-sends B unchanged.
         * A non-numeric type throws NumberFormatException. The original-OID list stays null, so
         * handleResponse uses these first OIDs as the subtree roots.
         */
        public SnmpWalkSender(DeviceData device, SnmpBean[] beans, int walkType) {
            ArrayList originalOid = null;
            ArrayList oids = null;
            ArrayList types = null;
            this.device = device;
            this.walkType = walkType;

            for (int j = 0; j < beans.length; j++) {
                oids = new ArrayList();
                types = new ArrayList();
                bean = beans[j];
                //==== For GET_NEXT==========================
                if (beans[j].getOid().indexOf(OID_SEPARATOR) != -1) {
                    String[] strOid = beans[j].getOid().split(OID_SEPARATOR);
                    String[] tmpType = beans[j].getType().split(TYPE_SEPARATOR);

                    for (int k = 0; k < strOid.length; k++) {
                        oids.add(SnmpWalkerUtil.parseOid(strOid[k]));
                    }
                    for (int k = 0; k < tmpType.length; k++) {
                        types.add(new Integer(tmpType[k]));
                    }
                    //=======================================
                } else {
                    oids.add(SnmpWalkerUtil.parseOid(beans[j].getOid()));
                    types.add(new Integer(beans[j].getType()));
                }
                // The bean ID becomes the request index, carried into every chained step and into
                // the stored "oid_id" strings.
                sendWalk(originalOid, oids, types, beans[j].getID());
            } // end of for(int j=0;j<beans.length;j++)

        }

        /**
         * Used for each walk step after the first: originalOid keeps the root OIDs for the subtree
         * check while oids holds the OIDs to GETNEXT from.
         */
        public SnmpWalkSender(int id, DeviceData device,
                ArrayList<int[]> originalOid, ArrayList<int[]> oids,
                ArrayList<Integer> types, int walkType) {
            this.device = device;
            this.walkType = walkType;
            sendWalk(originalOid, oids, types, id);
        }

        /**
         * Rebuilds GET requests from recorded strings. For "1.3.6.1.2.1.1.5.0_7", split on "_"
         * gives OID part 1.3.6.1.2.1.1.5.0 and id 7. The id is read from the first string only,
         * which holds because storeAndParse tags every string of one list with the same index.
         * Types stay null, and handleResponse does not read them in GET mode.
         */
        public SnmpWalkSender(DeviceData device, ArrayList<ArrayList> arr, int walkType) {
            this.device = device;
            this.walkType = walkType;
            int id = 0;
            ArrayList oids = null;
            for (int i = 0; i < arr.size(); i++) {
                ArrayList arrTmpOids = arr.get(i);
                oids = new ArrayList();
                for (int j = 0; j < arrTmpOids.size(); j++) {
                    if (j == 0) {
                        id = Integer.parseInt(((String) arrTmpOids.get(j)).split(INDEX_SEPARATOR)[1]); //OID+"_"+BeanID
                    }
                    oids.add(SnmpWalkerUtil.parseOid(((String) arrTmpOids.get(j)).split(INDEX_SEPARATOR)[0]));
                }
                sendWalk(null, oids, null, id);
            }

        }

        /**
         * Synchronized on the sender, so sends from one sender do not overlap.
         */
        private synchronized void sendWalk(ArrayList<int[]> originalOid, ArrayList<int[]> oids,
                ArrayList<Integer> types, int id) {
            sendRequest(originalOid, oids, types, id);

        }//end of sendWalk

        private void sendRequest(final ArrayList<int[]> originalOid, final ArrayList<int[]> oids, final ArrayList<Integer> types, final int index) {

            PDU pdu = null;
            ScopedPDU scopedPDU = null;
            // This key is both the SNMP4J UDP address string for port 161 and the key into the
            // session and target caches.
            String strKey = "udp:" + device.getStrIP() + "/" + SNMP_PORT;

            if (snmpSessions.containsKey(strKey)) {
                snmp = snmpSessions.get(strKey);
                if (isV3(device.getStrSnmpVersion())) {
                    // Called on every send to a cached V3 session, so the USM user is added again
                    // from the device's current credentials.
                    configureUsm(snmp);
                    userTarget = (UserTarget) snmpTargets.get(strKey);
                } else {
                    communityTarget = (CommunityTarget) snmpTargets.get(strKey);
                }
            } else {
                // First contact with this device: a UDP transport and Snmp session are created,
                // listen starts, and the session is cached before the target is built.
                address = GenericAddress.parse(strKey);
                try {
                    transportMapping = new DefaultUdpTransportMapping();
                } catch (IOException ex1) {
                    Logger.getLogger(SnmpWalkSender.class).warn("Error in creating transport ", ex1);
                }
                snmp = new Snmp(transportMapping);
                try {
                    snmp.listen();
                } catch (IOException ex1) {
                    Logger.getLogger(SnmpWalkSender.class).warn("Error in listening to transport ", ex1);
                }
                snmpSessions.put(strKey, snmp);
                if (isV3(device.getStrSnmpVersion())) {
                    configureUsm(snmp);
                    userTarget = new UserTarget();
                    userTarget.setAddress(address);
                    // Each request is retried up to 10 times with a 5000 ms timeout.
                    userTarget.setRetries(10);
                    userTarget.setTimeout(5000);
                    userTarget.setVersion(parseVersion(device.getStrSnmpVersion()));
                    userTarget.setSecurityLevel(parseSecurityLevel(device.getSnmpv3SecurityLevel()));
                    userTarget.setSecurityName(new OctetString(device.getStrSnmpUsername()));
                    snmpTargets.put(strKey, userTarget);
                } else {
                    communityTarget = new CommunityTarget();
                    communityTarget.setCommunity(new OctetString(device.getStrCommunity()));
                    communityTarget.setAddress(address);
                    communityTarget.setRetries(10);
                    communityTarget.setTimeout(5000);
                    communityTarget.setVersion(parseVersion(device.getStrSnmpVersion()));
                    snmpTargets.put(strKey, communityTarget);
                }
            }

            if (isV3(device.getStrSnmpVersion())) {

                // V3 messages carry a ScopedPDU; V1 and V2c use a plain PDU below.
                scopedPDU = new ScopedPDU();
                for (int j = 0; j < oids.size(); j++) {
                    scopedPDU.add(new VariableBinding(new OID(oids.get(j))));
                }
                switch (walkType) {
                    case MODE_INIT_FIRST_TIME:
                        scopedPDU.setType(PDU.GETNEXT);
                        break;
                    case MODE_RUN:
                        scopedPDU.setType(PDU.GET);
                        break;
                    default:
                        // An unknown walkType returns before anything is sent.
                        return;
                }

            } else {
                pdu = new PDU();
                for (int j = 0; j < oids.size(); j++) {
                    pdu.add(new VariableBinding(new OID(oids.get(j))));
                }
                switch (walkType) {
                    case MODE_INIT_FIRST_TIME:
                        pdu.setType(PDU.GETNEXT);
                        break;
                    case MODE_RUN:
                        pdu.setType(PDU.GET);
                        break;
                    default:
                        return;
                }
            }

            ResponseListener listener = new ResponseListener() {

                public void onResponse(ResponseEvent event) {
                    Vector v = null;
                    try {
                        // A null response, as on timeout, or a missing request skips all handling,
                        // so that walk step ends quietly.
                        if (event != null && event.getResponse() != null && event.getRequest() != null) {
                            // Cancels the answered request on the session that sent it, so SNMP4J
                            // stops holding and retrying it.
                            if (event.getSource() instanceof Snmp) {
                                ((Snmp) event.getSource()).cancel(event.getRequest(), this);
                            } else if (event.getSource() instanceof Session) {
                                ((Session) event.getSource()).cancel(event.getRequest(), this);
                            }
                            Logger.getLogger(SnmpWalkSender.class).debug("[" + index + "]" + "-->"
                                    + event.getResponse().getErrorIndex() + "-->"
                                    + event.getResponse().getErrorStatus() + "-->"
                                    + event.getResponse().getErrorStatusText() + "-->"
                                    + "Variable Bindings --> " + event.getResponse().getVariableBindings());


                            v = event.getResponse().getVariableBindings();

                            // Success needs bindings and error index 0; anything else still goes
                            // to the parser, with flag 1 instead of the 0 storeAndParse uses.
                            if (v != null && event.getResponse().getErrorIndex() == 0) {
                                handleResponse(originalOid, oids, types, index, v, event.getResponse());
                            } else {
                                new SnmpWalkParser().dispatch(device, v, event.getResponse(), 1);
                            }
                        }

                    } catch (Exception e) {
                        Logger.getLogger(SnmpWalkSender.class).warn("Error in Response Listener", e);
                    }
                } //end of onResponse

            };

            try {
                if (isV3(device.getStrSnmpVersion())) {
                    snmp.send(scopedPDU, userTarget, null, listener);
                } else {
                    snmp.send(pdu, communityTarget, null, listener);
                }
                // Pauses the calling thread 100 ms after each send, so a sender built with many
                // beans blocks its caller for about that long per bean.
                Thread.sleep(100);
            } catch (java.io.IOException ex) {
                Logger.getLogger(SnmpWalkSender.class).warn("Error in IO ", ex);
            } catch (InterruptedException ex) {
                Logger.getLogger(SnmpWalkSender.class).warn("Error in Thread Sleep", ex);
            }
        }// end of sendRequest

        /**
         * Case-insensitive: "V2C" and "V3" map to their versions; anything else, "V1" included,
         * gives version 1. A null version throws NullPointerException.
         */
        private int parseVersion(String version) {
            if (version.equalsIgnoreCase(VERSION_V2C)) {
                return SnmpConstants.version2c;
            }
            if (version.equalsIgnoreCase(VERSION_V3)) {
                return SnmpConstants.version3;
            }
            return SnmpConstants.version1;
        }

        private boolean isV3(String version) {
            if (parseVersion(version) == SnmpConstants.version3) {
                return true;
            }
            return false;

        }

        /**
         * Case-insensitive match on the three level names; an unrecognised value falls back to no
         * authentication and no privacy.
         */
        private int parseSecurityLevel(String security) {
            if (security.equalsIgnoreCase(SECURITY_NO_AUTH_NO_PRIV)) {
                return SecurityLevel.NOAUTH_NOPRIV;
            }

            if (security.equalsIgnoreCase(SECURITY_AUTH_NO_PRIV)) {
                return SecurityLevel.AUTH_NOPRIV;
            }

            if (security.equalsIgnoreCase(SECURITY_AUTH_PRIV)) {
                return SecurityLevel.AUTH_PRIV;
            }

            return SecurityLevel.NOAUTH_NOPRIV;
        }

        /**
         * Registers the device's V3 user on the session's USM. When the session has no USM yet,
         * one built on a freshly created local engine ID is added to the global SecurityModels,
         * and that engine ID is set on the session at the end.
         */
        private void configureUsm(Snmp snmp) {
            OID oidAuth = null;
            OID oidPriv = null;
            String strSnmpPrivtype = device.getStrSnmpPrivtype();
            String strSnmpAuthtype = device.getStrSnmpAuthtype();
            String strSnmpUsername = device.getStrSnmpUsername();
            boolean bAuthTypeEmpty = false;
            boolean bPrivTypeEmpty = false;

            SecurityProtocols.getInstance().addDefaultProtocols();
            
            MPv3 mpv3 = (MPv3) snmp.getMessageProcessingModel(MessageProcessingModel.MPv3);
            byte[] localEngineID = mpv3.createLocalEngineID();
            boolean bNewUsm = snmp.getUSM() == null;
            if (bNewUsm) {
                USM usm = new USM(SecurityProtocols.getInstance(), new OctetString(localEngineID), 0);
                SecurityModels.getInstance().addSecurityModel(usm);
            }
            // A null or empty auth or priv type means none.
            if (strSnmpAuthtype != null && strSnmpAuthtype.length() > 0) {
                // Matches exactly "MD5" or "SHA"; any other non-empty value leaves the auth OID
                // null but still counts as set.
                if (strSnmpAuthtype.equals("MD5")) {
                    oidAuth = AuthMD5.ID;
                } else if (strSnmpAuthtype.equals("SHA")) {
                    oidAuth = AuthSHA.ID;
                }
            } else {
                bAuthTypeEmpty = true;
            }

            if (strSnmpPrivtype != null && strSnmpPrivtype.length() > 0) {
                if (strSnmpPrivtype.equals("DES")) {
                    oidPriv = PrivDES.ID;
                } else if (strSnmpPrivtype.equals("AES128") || strSnmpPrivtype.equals("AES")) {
                    oidPriv = PrivAES128.ID;
                } else if (strSnmpPrivtype.equals("AES192")) {
                    oidPriv = PrivAES192.ID;
                } else if (strSnmpPrivtype.equals("AES256")) {
                    oidPriv = PrivAES256.ID;
                }
            } else {
                bPrivTypeEmpty = true;
            }

            // Three cases: neither type set gives a user with no keys; auth set and priv empty
            // gives auth only; otherwise, including priv set with auth empty, both passwords are
            // used.
            if (bAuthTypeEmpty & bPrivTypeEmpty) {
                UsmUser newUser = new UsmUser(new OctetString(strSnmpUsername), null, null, null, null);
                snmp.getUSM().addUser(new OctetString(strSnmpUsername), null, newUser);

            } else if (!bAuthTypeEmpty & bPrivTypeEmpty) {
                UsmUser newUser = new UsmUser(new OctetString(strSnmpUsername),
                        oidAuth,
                        new OctetString(device.getStrOriginalSnmpAuthpassword()),
                        null,
                        null);
                snmp.getUSM().addUser(new OctetString(strSnmpUsername), null, newUser);
            } else {
                snmp.getUSM().addUser(new OctetString(strSnmpUsername), new UsmUser(new OctetString(strSnmpUsername),
                        oidAuth,
                        new OctetString(device.getStrOriginalSnmpAuthpassword()),
                        oidPriv, new OctetString(device.getStrOriginalSnmpPrivpassword())));
            }
            if (bNewUsm) {
                snmp.setLocalEngine(localEngineID, 0, 0);
            }

        }

        /**
         * In walk mode, builds the next step's OIDs and decides whether to store this reply and
         * continue. Flags start as no GETNEXT, in subtree, no end of view; if reply and type
         * counts differ the loop is skipped and the reply is stored once as a leaf.
         */
        private void handleResponse(final ArrayList<int[]> originalOid, final ArrayList<int[]> oids, final ArrayList<Integer> types, final int index, Vector v, PDU pdu) {
            ArrayList nextOids = new ArrayList();
            boolean hasGetNext = false;
            boolean hasEndOfMibView = false;
            boolean hasWithinSubtree = true;

            if (walkType == MODE_INIT_FIRST_TIME) { //GET_NEXT
                if (v.size() == types.size()) {
                    for (int i = 0; i < v.size(); i++) {

                        String strIndex = ((VariableBinding) v.get(i)).getOid().toString();
                        String tmp = ((VariableBinding) v.get(i)).toValueString();

                        switch (types.get(i).intValue()) {
                            case 0: //REMAIN_ORIGINAL
                                // Type 0 re-sends the same OID every step instead of advancing it.
                                nextOids.add(oids.get(i)); //Add Original Oids
                                if (tmp.equalsIgnoreCase(END_OF_MIB_VIEW)) {
                                    hasEndOfMibView = true;
                                }
                                break;
                            case 1: //GET_NEXT
                                hasGetNext = true;
                                // Type 1 advances: the next GETNEXT starts from the OID just
                                // returned.
                                nextOids.add(SnmpWalkerUtil.parseOid(strIndex));
                                // After the first step the roots come from originalOid; on the
                                // first step they are the OIDs just requested.
                                if (originalOid != null && originalOid.size() > 0) {
                                    OID tmpOid = new OID(originalOid.get(i));
                                    // Compares whole OID components, so a sibling such as
                                    // 1.3.6.1.10 is outside 1.3.6.1.1.
                                    if (!((VariableBinding) v.get(i)).getOid().startsWith(tmpOid)) {
                                        hasWithinSubtree = false;
                                    }
                                } //end of if(originalOid!=null)
                                else {
                                    // Example: walking 1.3.6.1.2.1.2.2.1.2, a reply of
                                    // 1.3.6.1.2.1.2.2.1.2.1 stays in the subtree, while a later
                                    // reply of 1.3.6.1.2.1.2.2.1.3.1 does not, so that reply is
                                    // neither stored nor followed.
                                    if (!((VariableBinding) v.get(i)).getOid().startsWith(new OID(oids.get(i)))) {
                                        hasWithinSubtree = false;
                                    }
                                }
                                if (tmp.equalsIgnoreCase(END_OF_MIB_VIEW)) {
                                    hasEndOfMibView = true;
                                }
                                break;
                            default:
                                break;
                        } //end of switch
                    }//end of for(int i=0;i<v.size();i++)
                }//end of if(v.size()==types.size())
                // Continues only while some OID advances, every advanced OID is under its root and
                // no binding reports endOfMibView.
                if (hasGetNext && hasWithinSubtree && !hasEndOfMibView) { //has Get_Next, is within the subtree and has no EndOfMibView
                    ArrayList original = null;
                    if (originalOid != null) {
                        original = originalOid;
                    } else if (originalOid == null) {
                        original = oids;
                    }
                    // The reply is stored before the next step is sent, keeping the recorded lists
                    // in walk order.
                    storeAndParse(index, v, pdu);
                    //Recursive Call
                    new SnmpWalkSender(index, device, original, nextOids, types, walkType);
                } else if (hasWithinSubtree && !hasEndOfMibView) {
                    //------- Leaf Node ie no Get_Next and still within Subtree ---
                    storeAndParse(index, v, pdu);
                }

            } // end of (walkType ==MODE_INIT_FIRST_TIME)
            else {
                // GET mode stores nothing new; the reply goes straight to parsing.
                storeAndParse(index, v, pdu);
            }//end of walkType==MODE_RUN
        } //end of handleResponse(ArrayList)

        /**
         * Logs the raw PDU text for the device, records the reply's OIDs when walking, queues the
         * IP for the status updater, then parses with flag 0.
         */
        private void storeAndParse(final int index, Vector v, PDU pdu) {
            Parser.addRawLogToContainer(device.getStrIP(), pdu.toString());
            try {
                if (walkType == MODE_INIT_FIRST_TIME) {
                    if (htCurrentSnmpWalkOids.containsKey(device.getStrIP())) {
                        ArrayList alTmp = htCurrentSnmpWalkOids.get(device.getStrIP());
                        ArrayList tmp = new ArrayList();
                        for (int i = 0; i < v.size(); i++) {
                            // Each OID is tagged as "oid_index", e.g. "1.3.6.1.2.1.2.2.1.2.1_7",
                            // the format the list constructor splits on "_".
                            tmp.add(((VariableBinding) v.get(i)).getOid().toString() + INDEX_SEPARATOR + index);
                        }

                        // Locks the same list that run copies under lock, so an append does not
                        // overlap that copy.
                        synchronized (alTmp) {
                            alTmp.add(tmp);
                        }
                    } else {
                        ArrayList alOids = new ArrayList();
                        for (int i = 0; i < v.size(); i++) {
                            alOids.add(((VariableBinding) v.get(i)).getOid().toString() + INDEX_SEPARATOR + index);
                        }

                        ArrayList alTmp = new ArrayList();
                        alTmp.add(alOids);
                        // First stored reply for this IP creates the outer list holding this one
                        // inner list.
                        htCurrentSnmpWalkOids.put(device.getStrIP(), alTmp);
                    }

                }

            } catch (Exception e) {
                Logger.getLogger(SnmpWalkSender.class).warn("Error in saveIntoMemory()", e);
            }
            SnmpStatusUpdaterThread.getInstance().addPendingKey(device.getStrIP());
            new SnmpWalkParser().dispatch(device, v, pdu, 0);
        } //end of storeAndParse

    }//end of class Sender

}
