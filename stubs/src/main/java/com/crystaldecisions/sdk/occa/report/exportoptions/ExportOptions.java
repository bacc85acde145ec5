// Stand-in for the report SDK's export options: the format an export control writes.
package com.crystaldecisions.sdk.occa.report.exportoptions;

public class ExportOptions {

    private ReportExportFormat _format;

    public void setExportFormatType(ReportExportFormat format) {
        _format = format;
    }

    public ReportExportFormat getExportFormatType() {
        return _format;
    }
}
