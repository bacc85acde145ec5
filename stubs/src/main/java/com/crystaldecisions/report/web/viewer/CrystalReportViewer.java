// Stand-in for the report SDK's page viewer: shows a report as HTML; its toolbar buttons have nothing to act on in the stand-in.
package com.crystaldecisions.report.web.viewer;

public class CrystalReportViewer extends ReportServerControl {

    // The stand-in renders a report as one page without export, print, search, zoom, logo or
    // group tree, so these switches change nothing.
    public void setHasExportButton(boolean b) {}
    public void setHasGotoPageButton(boolean b) {}
    public void setHasLogo(boolean b) {}
    public void setHasPageNavigationButtons(boolean b) {}
    public void setHasPrintButton(boolean b) {}
    public void setHasSearchButton(boolean b) {}
    public void setHasToggleGroupTreeButton(boolean b) {}
    public void setHasViewList(boolean b) {}
    public void setHasZoomFactorList(boolean b) {}
}
