/*
 * Stores an expression with its expected return type, then translates an OID and value into a map.
 */
package com.lanverix.syslogd.util.snmp;

import java.util.Map;

public interface ExpressionTranslator {

    public void storeExpression(String expression, String expectedReturnType);

    public Map translateExpression(String oid, String value);
}
