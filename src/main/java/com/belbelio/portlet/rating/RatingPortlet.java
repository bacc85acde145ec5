/*
 * Keeps per-user document ratings in a RATINGS table and starts the rating portlet with a
 * ShowRating dialog. The static helpers are shared by the ShowRating and ChangeRating dialogs.
 * getDocumentId decides which document a render request refers to, fetchRating reads that
 * document's average rating, and updateRating writes one user's rating for it. Both database
 * helpers get their DataSource through getDataSource, which looks up a bean named by the
 * dataSourceId init parameter of the given portlet config.
 */
package com.belbelio.portlet.rating;

import com.belbelio.pm.Factory;
import com.belbelio.pm.PortalUrl;
import com.belbelio.pm.TemplateEngine;
import com.belbelio.pm.dialog.Dialog;
import com.belbelio.pm.dialog.DialogPortlet;
import com.belbelio.pm.portlet.PmRenderRequest;
import com.belbelio.pm.util.Config;
import com.belbelio.pm.util.RequestUtil;

import javax.portlet.PortletConfig;
import javax.portlet.PortletContext;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.RenderRequest;
import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.SQLStateSQLExceptionTranslator;

public class RatingPortlet extends DialogPortlet {
  private static Logger _log = Logger.getLogger(RatingPortlet.class);

  protected Dialog newDialog(final PortletRequest request)
      throws PortletException {
    return new ShowRating(getTemplateEngine(), getPortletConfig());
  }

  private TemplateEngine getTemplateEngine() {
    return Factory.getTemplateEngine(getPortletContext());
  }

  public static String fetchRating(final PortletConfig portletConfig,
                                   final String documentId) {
    _log.debug("fetchRating, docId='" + documentId + "'");

    final DataSource ds = getDataSource(portletConfig);
    JdbcTemplate jt = new JdbcTemplate();
    jt.setExceptionTranslator(new SQLStateSQLExceptionTranslator());
    jt.setDataSource(ds);
    _log.debug("created JdbcTemplate");

    // AVG over no matching rows is SQL NULL, which JdbcTemplate.queryForInt returns as 0, so a
    // document nobody has rated reports 0.
    final int avg = jt.queryForInt("SELECT AVG(RATING) "
                                   + "FROM RATINGS "
                                   + "WHERE ID = ?",
                                   new Object[] { documentId });

    return Integer.toString(avg);
  }

  public static void updateRating(final PortletConfig portletConfig,
				  final String userLogin,
                                  final String documentId,
                                  final int newRating)
      throws PortletException {
    _log.debug("updateRating, user='" + userLogin
	       + "', docId='" + documentId
	       + "', new rating: " + newRating + "'");

    // If either key is missing, the method returns without writing anything and without throwing.
    if((userLogin == null) || (documentId == null)) {
      _log.debug("invalid user or documentId");
      return;
    }

    // Any exception thrown in this block, such as a failed bean lookup or an SQL error, is logged
    // and rethrown as a PortletException.
    try {
      final DataSource ds = getDataSource(portletConfig);
      JdbcTemplate jt = new JdbcTemplate();
      jt.setExceptionTranslator(new SQLStateSQLExceptionTranslator());
      jt.setDataSource(ds);
      _log.debug("created JdbcTemplate");

      // Counts the existing rows for this document and user to choose between INSERT and UPDATE,
      // which keeps one row per user and document. A count of 0 inserts a row; a count of 1 or
      // more updates it.
      int res = jt.queryForInt("SELECT count(*) "
                               +"FROM RATINGS "
                               +"WHERE ID = ? AND USERLOGIN = ?",
                               new Object[] { documentId, userLogin });

      String sql = "INSERT INTO RATINGS (RATING, ID, USERLOGIN) "
        + "VALUES (?,?,?)";
      if(res > 0) {
        sql = "UPDATE RATINGS "
          + "SET RATING = ? "
          + "WHERE ID = ? AND USERLOGIN = ?";
      }

      _log.debug("sql: '" + sql + "', res= " + res);
      // Both statements take their parameters in the order rating, document id, login, so the same
      // argument array serves either one.
      jt.update(sql,
                new Object[] {
                  new Integer(newRating), documentId, userLogin });
    }
    catch(Exception e) {
      _log.debug("ex in updateRating", e);
      throw new PortletException("cannot save rating", e);
    }
  }

  public static DataSource getDataSource(final PortletConfig portletConfig) {
    final PortletContext ctx = portletConfig.getPortletContext();
    // The init parameter names the Factory bean to use, so each portlet configuration can point at
    // its own data source.
    final String dsId = portletConfig.getInitParameter("dataSourceId");
    return (DataSource)Factory.getBean(ctx, dsId);
  }

  public static String getDocumentId(final RenderRequest request) {
    // The request is cast to PmRenderRequest, and its nested content is read as a Config to look
    // for an explicit documentId setting.
    Config config = new Config(((PmRenderRequest)request).getNestedContent());
    _log.debug("config; " + config);
    String documentId = config.getValue("documentId");
    // Without a configured documentId, the rating belongs to the document path of the current
    // portal URL, so each page gets its own rating.
    if(documentId == null) {
      final PortalUrl url = RequestUtil.getPortalUrl(request);
      documentId = url.getDocumentPath().toString();
    }
    return documentId;
  }
}
