// Stand-in for the report SDK's base exception: any failure of a report control or document.
package com.crystaldecisions.sdk.occa.report.lib;

public class ReportSDKExceptionBase extends Exception {

    public ReportSDKExceptionBase(String message) {
        super(message);
    }

    public ReportSDKExceptionBase(String message, Throwable cause) {
        super(message, cause);
    }
}
