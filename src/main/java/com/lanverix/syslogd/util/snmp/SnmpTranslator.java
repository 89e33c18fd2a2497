package com.lanverix.syslogd.util.snmp;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.mvel2.MVEL;
import org.mvel2.compiler.CompiledExpression;

/**
 * <p>
 * Snmp translator to store translation information for snmp processing.
 */
public class SnmpTranslator implements ExpressionTranslator {

    /**
     * Operation codes stored per expression segment, then dispatched in translateExpression.
     */
    public final int stringOp = 1;
    public final int valueOp = 2;
    public final int expressionOp = 3;
    public final String stringPrefix = "(string)";
    public final String valueToken = "(value)";
    
    //snmp oid
    private String oid;
    
    //long expression and value for translation
    private String[] values;
    private int[] operations;
    private CompiledExpression[] expressions;
    //colum id for tempvar putting value of this translation expression
    private int[] expColumns;
    
    //strings for get groups values
    private Pattern pattern = null;
    //colum ids for tempvar putting result of regex group of this translation expression
    private int[] regexColumns;
    
    /**
     * Initialise the translator with given expression / colum ids
     * and regular expression / colum ids for variable temp json entity.
     * @param expression expressions separated by ;
     * @param expColumn expression colum ids separated by ,
     * @param oid snmp oid
     * 
     * @param regex regular expression for syslog message body
     * @param regexColumn colum ids for regex groups separated by ,
     */
    public SnmpTranslator(String expression, String expColumn, String oid, String regex, String regexColumn) {
        this.oid = oid;
        if (expColumn != null && !("".equals(expColumn))) {
            String[] tempArr = expColumn.split(",");
            this.expColumns = new int[tempArr.length];
            for (int i = 0; i < tempArr.length; ++i) {
                this.expColumns[i] = Integer.parseInt(tempArr[i].trim());
            }
        }
        
        if (regexColumn != null && !("".equals(regexColumn))) {
            String[] tempArr = regexColumn.split(",");
            this.regexColumns = new int[tempArr.length];
            for (int i = 0; i < tempArr.length; ++i) {
                this.regexColumns[i] = Integer.parseInt(tempArr[i].trim());
            }
        }
        
        storeExpression(expression, regex);
    }
    
    /**
     * Store current expression values and regex
     * as long as the data is not null.
     * @param expression expression value separated by ;
     * @param regex regular expression for syslog message body
     */
    public void storeExpression(String expression, String regex) {
        try {
            if (expression != null &&!("".equals(expression))) {
                String[] tempArr = expression.split(";");
                this.values = new String[tempArr.length];
                this.operations = new int[tempArr.length];
                this.expressions = new CompiledExpression[tempArr.length];
                for (int i = 0; i < tempArr.length; ++i) {
                    // The whole segment must equal "(value)" exactly. Surrounding spaces make it a
                    // compiled MVEL expression instead.
                    if (valueToken.equals(tempArr[i])) {
                        this.operations[i] = valueOp;
                    } else if (tempArr[i].startsWith(stringPrefix)) {
                        this.values[i] = tempArr[i].substring(stringPrefix.length());
                        this.operations[i] = stringOp;
                    } else {
                        this.values[i] = tempArr[i];
                        // values[i] keeps the raw text as well. A compile error aborts the loop
                        // and leaves the rest of operations at 0, which matches no case and is
                        // skipped.
                        this.expressions[i] = (CompiledExpression) MVEL.compileExpression(tempArr[i] + ";");
                        this.operations[i] = expressionOp;
                    }
                }
            }
        } catch (Exception e) {
            Logger.getLogger(SnmpTranslator.class).error("Unable to " + "translate into expression - " + expression, e);
            Logger.getLogger(SnmpTranslator.class).error("Error for expression - "+expression+", regex - "+regex+", oid - "+oid );
        }

        try {
            if (regex != null && !("".equals(regex))) {
                // An invalid regex only logs, and pattern stays null, so regex groups are then
                // skipped.
                this.pattern = Pattern.compile(regex);
            }
        } catch (Exception e) {
            Logger.getLogger(SnmpTranslator.class).error("Unable to compile regex - " + regex, e);
        }
    }
    
    /**
     * This will translate the expression for "something=something, var value1" into variable thread temp container.
     * @param key the string before "="
     * @param value the string after "="
     * @return json variable entity for tempVar thread. 
     */
    public Map translateExpression(String key, String value) {
        Map result = new HashMap();
        
        //do translation if any
        if (operations != null) {
            try {
                for (int i = 0; i < operations.length; ++i) {
                    switch (operations[i]) {
                    case stringOp:
                        // Keys are boxed Integer column ids. expColumns needs at least as many
                        // entries as there are segments, or the index throws and the remaining
                        // segments are lost to the catch.
                        result.put(expColumns[i], values[i]);
                        break;
                    case valueOp:
                        result.put(expColumns[i], value);
                        break;
                    case expressionOp:
                        // The raw value string is the MVEL context object.
                        result.put(expColumns[i], MVEL.executeExpression(expressions[i], value));
                        break;
                    }
                }
            } catch (Exception e) {
                Logger.getLogger(SnmpTranslator.class).error("Unable to translate " + "expression into value - " + value, e);
            }
        }
        //apply regex if any
        if (pattern != null) {
            // lookingAt anchors only the start. With key "a" and value "1", the input is "a=1".
            // regexColumns[i] receives group i+1; columns beyond the regex's groups get nothing.
            Matcher matcher = pattern.matcher(key+"="+value);
            if(matcher.lookingAt() && regexColumns != null){
                // If a regex is given without regexColumn, regexColumns is null and no regex
                // groups are stored.
                for(int i=0; i<regexColumns.length && i<matcher.groupCount(); ++i){
                    result.put(regexColumns[i], matcher.group(i+1));
                }
            }
        }
        
        return result;
    }
    
    public int[] getRegexColumn() {
        return this.regexColumns;
    }
    
    public int[] getExpColumn() {
        return this.expColumns;
    }
    
    public String getOid() {
        return this.oid;
    }
    
    public String[] getValue() {
        return this.values;
    }
    
    public int[] getExpOperation() {
        return this.operations;
    }
}
