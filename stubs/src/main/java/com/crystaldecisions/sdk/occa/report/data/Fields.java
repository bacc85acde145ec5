// Stand-in for the report SDK's list of report fields (here: the parameter fields of a report).
package com.crystaldecisions.sdk.occa.report.data;

import java.util.ArrayList;

public class Fields extends ArrayList {
}
