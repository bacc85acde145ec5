// Stand-in for the report SDK's interactive viewer: shows a report as HTML, with or without a header area.
package com.crystaldecisions.report.web.viewer;

public class CrystalReportInteractiveViewer extends ReportServerControl {

    /** The header area shows the report's title. */
    public void setHasHeaderArea(boolean hasHeaderArea) {
        _hasHeaderArea = hasHeaderArea;
    }

    /** The stand-in's reports have no groups, so there is no group tree to show. */
    public void setDisplayGroupTree(boolean displayGroupTree) {}
}
