// Stand-in for the report SDK's value of a field: something that can show itself as text in a locale.
package com.crystaldecisions.sdk.occa.report.data;

import java.util.Locale;

public interface IValue {

    String displayText(Locale locale);
}
