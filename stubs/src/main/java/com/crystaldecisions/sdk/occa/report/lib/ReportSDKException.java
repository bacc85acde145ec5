// Stand-in for the report SDK's exception of the client document (opening, reading, closing a report).
package com.crystaldecisions.sdk.occa.report.lib;

public class ReportSDKException extends ReportSDKExceptionBase {

    public ReportSDKException(String message) {
        super(message);
    }

    public ReportSDKException(String message, Throwable cause) {
        super(message, cause);
    }
}
