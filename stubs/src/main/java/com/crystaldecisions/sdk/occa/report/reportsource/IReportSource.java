// Stand-in for the report SDK's report source: an opened report definition that the viewers render.
package com.crystaldecisions.sdk.occa.report.reportsource;

import com.crystaldecisions.sdk.occa.report.data.Fields;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

public interface IReportSource {

    /** The report's name (file name of the definition without extension). */
    String getName() throws ReportSDKException;

    /** The title declared by the definition; null when it declares none. */
    String getTitle() throws ReportSDKException;

    /** The report text with {name} placeholders for parameter values. */
    String getText() throws ReportSDKException;

    /** The parameter fields; the same instances on every call. */
    Fields getParameterFields() throws ReportSDKException;
}
