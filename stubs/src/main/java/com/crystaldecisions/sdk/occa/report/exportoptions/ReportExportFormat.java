// Stand-in for the report SDK's export format constants (the stand-in exports PDF only).
package com.crystaldecisions.sdk.occa.report.exportoptions;

public class ReportExportFormat {

    public static final ReportExportFormat PDF = new ReportExportFormat("pdf");

    private final String _name;

    private ReportExportFormat(String name) {
        _name = name;
    }

    public String toString() {
        return _name;
    }
}
