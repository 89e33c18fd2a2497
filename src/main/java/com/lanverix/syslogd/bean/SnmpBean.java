/*
 * Mutable holder pairing an integer ID with OID and type strings. The no-argument constructor sets
 * them to 0 and empty strings, so the getters return non-null values until a setter stores null.
 */
package com.lanverix.syslogd.bean;

/**
 * Holds an SNMP OID entry together with its id and type.
 */
public class SnmpBean {
    private int ID;
    private String oid;
    private String type;

    public SnmpBean() {
        ID = 0;
        oid = "";
        type = "";
    }

    public int getID() {
        return ID;
    }

    public void setID(int id) {
        this.ID = id;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
