package com.lanverix.syslogd.util.snmp;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.mvel2.MVEL;
import org.mvel2.compiler.CompiledExpression;
import org.mvel2.compiler.ExpressionCompiler;

/**
 * <p>This is a helper class to make a bunch of variables for an oid group for
 * an given expression.
 * </p>
 */
public class SnmpFunctionTranslator {

    /**
     * Filled only when a non-empty expression compiles; stays null otherwise, and
     * executeExpressions then runs nothing.
     */
    private CompiledExpression[] expressions;
    private int[] expCols;
    private String oid = "";
    private ExpressionCompiler compiler = null;
    private String expression = "";

    public final static String SYSLOG = "syslog";
    public final static String PREVIOUS = "previous";
    public final static String CURRENT = "current";
    public final static String INDEX = "index";

    /**
     * Initialise the translator with an expression to be applied
     * to source variables.
     * @param exp expressions separated by "::" to process variables
     * @param expRow comma separated column ids for temp variable to put into.
     * @param oid snmp oid
     */
    public SnmpFunctionTranslator(String exp, String expRow, String oid) {
        this.oid = oid;
        this.expression = exp;

        if (expRow != null && !("".equals(expRow))) {
            String[] tempArr = expRow.split(",");
            this.expCols = new int[tempArr.length];
            for (int i = 0; i < tempArr.length; i++) {
                // A non-numeric id throws NumberFormatException out of the constructor; a null or
                // empty expRow leaves expCols null.
                this.expCols[i] = Integer.parseInt(tempArr[i].trim());
            }
        }

        compileExpressions(exp);
    }

    public int[] getExpCols() {
        return expCols;
    }

    public String getOid() {
        return oid;
    }

    public String getExpression() {
        return expression;
    }

    /**
     * Compile an expression into code and store into the translator.
     * @param exp expression string for compiling
     */
    public void compileExpressions(String exp) {
        try {
            if (exp != null && !("".equals(exp))) {
                // "a::b" gives two expressions, run in that order. A trailing "::" adds no empty
                // entry, because String.split drops trailing empty strings.
                String[] tempArr = exp.split("::");
                expressions = new CompiledExpression[tempArr.length];
                for (int i = 0; i < tempArr.length; ++i) {
                    compiler = new ExpressionCompiler(tempArr[i]);
                    expressions[i] = compiler.compile();
                }
            }
        } catch (Exception e) {
            // A compile failure only logs, so any expressions compiled before the failing one stay
            // stored, with null in the later slots.
            Logger.getLogger(SnmpFunctionTranslator.class).error("Unable to " + "translate into expression - " + exp, e);
        }
    }

    /**
     * Execute the compiled expressions against the given data.
     * @param data incoming data object, used as the variable context.
     * @return a new empty map
     */
    public Map executeExpressions(Map data) {

        HashMap map = new HashMap();

        if (expressions != null && expressions.length > 0) {
            try {
                for (int i = 0; i < expressions.length; i++) {
                    // Results are discarded; only side effects on the data map survive. One
                    // failing expression stops the rest of the loop.
                    MVEL.executeExpression(expressions[i], data);
                }
            } catch (Exception e) {
                Logger.getLogger(SnmpFunctionTranslator.class).error("Unable to " + "translate expression into value - " + data, e);
            }
        }
        // Always an empty map, whatever the expressions did.
        return map;
    }
}
