// Stand-in for the report SDK's server control, the base of the viewers and the export control: renders a report source's text with the current parameter values as HTML.
package com.crystaldecisions.report.web.viewer;

import com.crystaldecisions.sdk.occa.report.data.Fields;
import com.crystaldecisions.sdk.occa.report.data.ParameterField;
import com.crystaldecisions.sdk.occa.report.data.Values;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKExceptionBase;
import com.crystaldecisions.sdk.occa.report.reportsource.IReportSource;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportServerControl {

    /** Values are shown as the report server formats them for German. */
    private static final Locale LOCALE = Locale.GERMAN;
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\w+)\\}");

    private IReportSource _source;
    private Fields _fields;
    private boolean _ownPage;
    private boolean _hasRefreshButton;
    protected boolean _hasHeaderArea = true;

    public void setReportSource(IReportSource source) {
        _source = source;
    }

    /** Fields whose current values the report shows; without them, the source's own fields. */
    public void setParameterFields(Fields fields) {
        _fields = fields;
    }

    public Fields getParameterFields() throws ReportSDKExceptionBase {
        return _fields != null ? _fields : getSource().getParameterFields();
    }

    /** true: a complete HTML page; false: a fragment for another page. */
    public void setOwnPage(boolean ownPage) {
        _ownPage = ownPage;
    }

    /** The refresh button requests the same URL again. */
    public void setHasRefreshButton(boolean hasRefreshButton) {
        _hasRefreshButton = hasRefreshButton;
    }

    /**
     * Only an optional refresh link, the title and the text are written here, while the SDK's
     * viewers also render the report's layout and their own toolbar.
     */
    public String getHtmlContent(HttpServletRequest request, HttpServletResponse response,
        ServletContext context) throws ReportSDKExceptionBase {

        StringBuilder html = new StringBuilder();
        if (_ownPage)
            html.append("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>")
                .append(escape(getTitle())).append("</title></head><body>\n");
        html.append("<div class=\"crystalReport\">\n");
        if (_hasRefreshButton)
            html.append("<div class=\"toolbar\"><a class=\"refresh\" href=\"")
                .append(escape(request.getRequestURI())).append("\">Refresh</a></div>\n");
        if (_hasHeaderArea)
            html.append("<h2 class=\"reportHeader\">").append(escape(getTitle())).append("</h2>\n");
        html.append("<div class=\"reportText\">")
            .append(escape(getReportText()).replace("\n", "<br/>\n")).append("</div>\n</div>\n");
        if (_ownPage)
            html.append("</body></html>\n");
        return html.toString();
    }

    /** Writes this control's output to out, or to the response when out is null. */
    public void processHttpRequest(HttpServletRequest request, HttpServletResponse response,
        ServletContext context, OutputStream out) throws ReportSDKExceptionBase, IOException {

        byte[] html = getHtmlContent(request, response, context).getBytes(StandardCharsets.UTF_8);
        if (out == null) {
            response.setContentType("text/html; charset=UTF-8");
            response.setContentLength(html.length);
            out = response.getOutputStream();
        }
        out.write(html);
        out.flush();
    }

    public void dispose() {
        _source = null;
        _fields = null;
    }

    protected IReportSource getSource() throws ReportSDKExceptionBase {
        if (_source == null)
            throw new ReportSDKExceptionBase("no report source set");
        return _source;
    }

    protected String getTitle() throws ReportSDKExceptionBase {
        String title = getSource().getTitle();
        return title != null ? title : getSource().getName();
    }

    /** The source's text with each {name} replaced by the current values of that parameter. */
    protected String getReportText() throws ReportSDKExceptionBase {
        Matcher m = PLACEHOLDER.matcher(getSource().getText());
        StringBuffer result = new StringBuffer();
        while (m.find()) {
            ParameterField field = findField(m.group(1));
            String value = field == null ? m.group() : displayText(field.getCurrentValues());
            m.appendReplacement(result, Matcher.quoteReplacement(value));
        }
        return m.appendTail(result).toString();
    }

    private ParameterField findField(String name) throws ReportSDKExceptionBase {
        for (Iterator i = getParameterFields().iterator(); i.hasNext(); ) {
            ParameterField field = (ParameterField) i.next();
            if (field.getName().equals(name))
                return field;
        }
        return null;
    }

    private static String displayText(Values values) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < values.size(); i++)
            text.append(i > 0 ? ", " : "").append(values.getValue(i).displayText(LOCALE));
        return text.toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;");
    }
}
