/*
 * Shortens a string to a maximum length and adds a suffix only when text was cut.
 */
package com.lanverix.util.text;

public final class StringUtil
{
    private StringUtil() {
    }
    
    public static final String truncate(String _str, int _length, String _endStr)
    {
        if(_str == null)
        {
            return _str;
        }
        
        _endStr = (_endStr == null ? "" : _endStr);
        
        // ("abcdef", 3, "...") gives "abc...", so the result can be longer than the given length.
        return (_str.length() > _length? _str.substring(0, _length) + _endStr : _str);
    }
}
