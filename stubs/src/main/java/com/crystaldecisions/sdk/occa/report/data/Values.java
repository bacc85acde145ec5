// Stand-in for the report SDK's list of field values (current or default values of a parameter field).
package com.crystaldecisions.sdk.occa.report.data;

import java.util.ArrayList;

public class Values extends ArrayList {

    public IValue getValue(int index) {
        return (IValue) get(index);
    }
}
