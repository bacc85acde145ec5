// Stand-in for the report SDK's database controller of a client document: the logon to the report's data source.
package com.crystaldecisions.sdk.occa.report.application;

import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

public class DatabaseController {

    private String _user;

    DatabaseController() {
    }

    /**
     * The stand-in's reports read no database, so the logon only records the user; a missing user
     * is refused.
     */
    public void logon(String user, String password) throws ReportSDKException {
        if (user == null || user.length() == 0)
            throw new ReportSDKException("logon without user");
        _user = user;
    }

    public String toString() {
        return "DatabaseController[user=" + _user + "]";
    }
}
