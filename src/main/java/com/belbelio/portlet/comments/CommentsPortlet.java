package com.belbelio.portlet.comments;

import com.belbelio.pm.Factory;
import com.belbelio.pm.PortalUrl;
import com.belbelio.pm.TemplateEngine;
import com.belbelio.pm.dialog.Dialog;
import com.belbelio.pm.dialog.DialogPortlet;
import com.belbelio.pm.portlet.PmRenderRequest;
import com.belbelio.pm.util.Config;
import com.belbelio.pm.util.RequestUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.portlet.PortletConfig;
import javax.portlet.PortletContext;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.RenderRequest;
import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultReader;
import org.springframework.jdbc.support.SQLStateSQLExceptionTranslator;

/**
 * Comments portlet that opens on a ShowComments dialog, backed by a COMMENTS table with the
 * columns ID, USERLOGIN, COMMENT and COMMENTDATE. Its static helpers are shared by both dialogs.
 * getDocumentId picks the document key, fetchComments reads the rows for that key newest first,
 * and addComment inserts one row stamped with the current time. Each database helper builds its
 * own JdbcTemplate over the DataSource that getDataSource looks up from the "dataSourceId" init
 * parameter.
 */
public class CommentsPortlet extends DialogPortlet {

    private final static Logger _log = Logger.getLogger(CommentsPortlet.class);

    /**
     * Every dialog session starts on the comment list, whatever the request holds.
     */
    protected Dialog newDialog(PortletRequest jsrRequest) throws PortletException {
        return new ShowComments(getTemplateEngine(), getPortletConfig());
    }

    private TemplateEngine getTemplateEngine() {
        return Factory.getTemplateEngine(getPortletContext());
    }

    /**
     * Lists all comments for the given document in descending order of creation.
     */
    public static List/*<Comment>*/ fetchComments(PortletConfig config, String documentId) {
        _log.debug("fetchComments, docId='"+documentId+"'");
        DataSource ds = getDataSource(config);
        JdbcTemplate template = new JdbcTemplate();
        // The SQLState-based translator turns SQLExceptions into Spring data access exceptions
        // without needing database metadata.
        template.setExceptionTranslator(new SQLStateSQLExceptionTranslator());
        template.setDataSource(ds);
        _log.debug("created JdbcTemplate");

        // The "dateFormatPattern" init parameter sets how COMMENTDATE is shown; without it the
        // fixed default pattern below is used.
        String pattern = config.getInitParameter("dateFormatPattern");
        if (pattern == null) {
            pattern = "dd.MM.yyyy : H:mm";
        }
        // A new formatter is made on each call and is used only by the row reader below, within
        // this one query.
        final SimpleDateFormat formatter = new SimpleDateFormat(pattern);

        // fetch comments
        return template.query(
                "SELECT * FROM COMMENTS WHERE ID=? ORDER BY COMMENTDATE DESC",
                new Object[] {
                        documentId
                },

                new ResultReader() {
                    // The reader collects rows in query order, so the returned list keeps the DESC
                    // ordering by COMMENTDATE.
                    List _comments = new ArrayList();
                    public void processRow(ResultSet rs) throws SQLException {
                        String comment = rs.getString("COMMENT");
                        String login = rs.getString("USERLOGIN");
                        Timestamp ts = rs.getTimestamp("COMMENTDATE");
                        String dateString = formatter.format(ts);
                        Comment c = new Comment(login, comment, dateString);
                        _log.debug("read comment: "+c);
                        _comments.add(c);
                    }
                    public List getResults() {
                        return _comments;
                    }
                }
        );
    }

    /**
     * Adds a new comment for the given document to the comments table.
     */
    public static void addComment(
            PortletConfig config, String userLogin, String documentId, String commentText
    ) {
        _log.debug(
                "updateRating, user='"+userLogin+"', docId='"+documentId+"', new comment: "+
                commentText+"'"
        );
        // A null id makes the method return before any database work, so no row is inserted.
        if (documentId == null ) {
            _log.debug("invalid documentId");
            return;
        }
        DataSource ds = getDataSource(config);
        JdbcTemplate template = new JdbcTemplate();
        template.setExceptionTranslator(new SQLStateSQLExceptionTranslator());
        template.setDataSource(ds);
        _log.debug("created JdbcTemplate");

        // The comment time comes from the server clock at insert time, not from the request.
        Timestamp ts = new Timestamp(new Date().getTime());

        String sql
        = "INSERT INTO COMMENTS (ID,USERLOGIN, COMMENT, COMMENTDATE) VALUES (?,?,?,?)";
        _log.debug("sql: '"+sql+"'");
        // The parameter values follow the column order of the INSERT: ID gets documentId and
        // COMMENTDATE gets ts.
        template.update(sql, new Object[]{
                documentId, userLogin, commentText, ts
        });
    }

    /**
     * Finds the DataSource as a bean named by the "dataSourceId" init parameter in the portlet
     * context. Both database helpers call it.
     */
    public static DataSource getDataSource(PortletConfig config) {
        PortletContext context = config.getPortletContext();
        String dsId = config.getInitParameter("dataSourceId");
        return (DataSource)Factory.getBean(context, dsId);
    }
    /**
     * Returns the documentId for which comments are to be displayed. The documentId is either
     * configured in the portlet definition or is the path of the currently shown document.
     */
    public static String getDocumentId(RenderRequest request) {
        // The nested content is read as a Config, so a "documentId" entry there fixes which
        // document the comments belong to.
        Config config = new Config( ((PmRenderRequest)request).getNestedContent() );
        _log.debug("config; "+config);
        String documentId = config.getValue("documentId");
        if (documentId == null) {
            // If no entry is set, the path of the currently requested document is used, so each
            // page gets its own comment thread.
            PortalUrl url = RequestUtil.getPortalUrl(request);
            documentId = url.getDocumentPath().toString();
        }
        return documentId;
    }
    
}
