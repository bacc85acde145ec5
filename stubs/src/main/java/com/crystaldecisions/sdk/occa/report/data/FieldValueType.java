// Stand-in for the report SDK's field value type: the raw type code (6 number, 8 boolean, 9 date, 11 string).
package com.crystaldecisions.sdk.occa.report.data;

public class FieldValueType {

    private final int _value;

    public FieldValueType(int value) {
        _value = value;
    }

    public int value() {
        return _value;
    }

    public String toString() {
        return "FieldValueType[" + _value + "]";
    }
}
