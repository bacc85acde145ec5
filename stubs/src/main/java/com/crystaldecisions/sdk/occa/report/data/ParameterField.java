// Stand-in for the report SDK's parameter field: name, value type, default values and current values.
package com.crystaldecisions.sdk.occa.report.data;

/**
 * Fixes name and type at construction and returns its own value lists, which start empty and which
 * callers fill directly.
 */
public class ParameterField {

    private final String _name;
    private final FieldValueType _type;
    private final Values _defaultValues = new Values();
    private final Values _currentValues = new Values();

    public ParameterField(String name, FieldValueType type) {
        _name = name;
        _type = type;
    }

    public String getName() {
        return _name;
    }

    public FieldValueType getType() {
        return _type;
    }

    public Values getDefaultValues() {
        return _defaultValues;
    }

    public Values getCurrentValues() {
        return _currentValues;
    }

    public String toString() {
        return "ParameterField[" + _name + ", " + _type + ", current=" + _currentValues + "]";
    }
}
