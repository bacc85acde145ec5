// Stand-in for the report SDK's single (discrete) parameter value: a Boolean, Date, Number or String.
package com.crystaldecisions.sdk.occa.report.data;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

public class ParameterFieldDiscreteValue implements IValue {

    private Object _value;

    public void setValue(Object value) {
        _value = value;
    }

    /**
     * Dates in the locale's short form (German: dd.MM.yy), numbers without grouping (German: 3,5),
     * booleans as true/false, no value as the empty string.
     */
    public String displayText(Locale locale) {
        if (_value == null)
            return "";
        if (_value instanceof Date)
            return DateFormat.getDateInstance(DateFormat.SHORT, locale).format((Date) _value);
        if (_value instanceof Number) {
            NumberFormat format = NumberFormat.getInstance(locale);
            format.setGroupingUsed(false);
            format.setMaximumFractionDigits(10);
            return format.format(_value);
        }
        return _value.toString();
    }

    public String toString() {
        return String.valueOf(_value);
    }
}
