/*
 * Wraps one report definition for use in a web session. init opens a report client on the
 * configured server and logs on to the database when a user is set. It then reads the parameter
 * fields by rendering the report once through a ReportServerControl. getReportSource, getParams
 * and getFields rely on init having set the client and fields. close, or unbinding from an HTTP
 * session, closes the client through the synchronized, null-checked destroyClient. Type maps the
 * configured output name to one of its three constants.
 */
package com.belbelio.portlet.crystal;

import com.crystaldecisions.report.web.viewer.ReportServerControl;
import com.crystaldecisions.sdk.occa.report.application.ReportClientDocument;
import com.crystaldecisions.sdk.occa.report.data.Fields;
import com.crystaldecisions.sdk.occa.report.data.ParameterField;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKExceptionBase;
import com.crystaldecisions.sdk.occa.report.reportsource.IReportSource;
import com.belbelio.pm.portlet.PmPortletRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.log4j.Logger;

public class Report implements HttpSessionBindingListener {

    private final static Logger _log = Logger.getLogger(Report.class);

    private ReportConfig _config;
    private ReportClientDocument _client;
    private Fields _fields;
  

    public Report(ReportConfig config) {
        _config = config;
        _client = null; // set in init()
        _fields = null; // set in init()
        _log.debug("created. config: " + _config);
    }

    public void init(ServletContext context, PmPortletRequest request) throws ReportException {
        try {
            // The client must exist before fetchFields runs, because fetchFields gets the report
            // source from it.
            _client = createClient();
            _fields = fetchFields(context, request);
            _log.debug("initialized.");
        } catch (ReportSDKException e) {
            throw new ReportException("cannot initialize report", e);
        }

    }
    
    public ReportConfig getConfig() {
        return _config;
    }

    /**
     * The output entry is read and matched again on each call; a missing or unknown value raises
     * ReportException.
     */
    public Type getType() throws ReportException {
        return Type.forName(_config.getOutput());
    }

    public boolean isInline() throws ReportException {
        // Comparing by identity works because Type has a private constructor and only its three
        // constants exist.
        return Type.INLINE == getType();
    }
    
    public IReportSource getReportSource() throws ReportException {
        try {
            return _client.getReportSource();
        } catch (ReportSDKException e) {
            throw new ReportException("cannot get report source", e);
        }
    }

    public List/*<ReportParam>*/ getParams() throws ReportException {    
        List/*<ReportParam>*/ result = new ArrayList/*<ReportParam>*/();
        for (Iterator it = _fields.iterator(); it.hasNext(); ) {
            ParameterField field = (ParameterField) it.next();
            // Each field is cast to ParameterField and wrapped together with the config, so
            // defaults and fixed values can be looked up by parameter name.
            result.add(new ReportParam(field, _config));
        }
        return result;
    }

    public Fields getFields () throws ReportException {
        return _fields;
    }

    public void close() {
        destroyClient();    
    }
    
    public void valueBound(HttpSessionBindingEvent event) {}

    /**
     * Removing the report from a session, or the session ending, closes its client just as close
     * does.
     */
    public void valueUnbound(HttpSessionBindingEvent event) {
        destroyClient();
    }

    public String toString() {
        return "Report[config=" + _config + "]";
    }
    
    private Fields fetchFields(ServletContext context, PmPortletRequest request) throws ReportException{
        try {
            ReportServerControl control = new ReportServerControl();
            control.setReportSource(getReportSource());
            // The report is rendered once against the current servlet request and response, and
            // the control's parameter fields are read afterwards.
            control.getHtmlContent(request.getServletRequest(), request.getServletResponse(), context);
            return control.getParameterFields();
        } catch (ReportSDKExceptionBase e) {
            throw new ReportException("cannot fetch report fields", e);
        }
    }

    private ReportClientDocument createClient() throws ReportException, ReportSDKException {
        ReportClientDocument client = new ReportClientDocument();
        client.setReportAppServer(_config.getServer());
        client.open("rassdk://" + _config.getDefinitionFile().getPath(), 524288);
        // Logon happens only when a user is configured; the password is passed as configured, null
        // included.
        if (_config.getUser() != null) {
            try {
                client.getDatabaseController().logon(_config.getUser(), _config.getPassword());
            } catch (ReportSDKException e) {
                // The opened client is closed again, so a failed logon leaves nothing open.
                client.close();
                throw e;
            }
        }
        _log.debug("client created");
        return client;
    }

    private synchronized void destroyClient() {
        if (_client != null) {
            try {
                _client.close();
            } catch (ReportSDKException e) {
                _log.warn("cannot close report client", e);
            } finally {
                // The field is cleared even when closing fails, so a later close or unbind does
                // not try again on the same client.
                _client = null;
                _log.debug("client destroyed");
            }
        }
    }
    
    public static class Type {
        public static final Type INLINE = new Type("inline");
        public static final Type VIEWER = new Type("viewer");
        public static final Type PDF = new Type("pdf");

        private static final Type[] TYPES = {
                INLINE,
                VIEWER,
                PDF
        };

        private String _name;

        /**
         * Matching ignores case, so "PDF" or "Pdf" both give PDF; a null or unknown name ends in
         * ReportException.
         */
        public static Type forName(String name) throws ReportException {
            for (int i = 0; i < TYPES.length; i++) {
                Type type = TYPES[i];
                if (type.getName().equalsIgnoreCase(name))
                    return type;
            }
            throw new ReportException("invalid report type: " + name);
        }

        private Type(String name) {
            _name = name;
        }

        public String getName() {
            return _name;
        }

        public String toString() {
            return "Report.Type[" + _name + "]";
        }
    }

}
