package com.belbelio.portlet.banner;

import com.belbelio.pm.portlet.AbstractPortlet;
import com.belbelio.pm.portlet.PmRenderRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

/**
 * Writes one randomly chosen banner from the nested content on every render.
 */
public class BannerPortlet extends AbstractPortlet {

    public void processAction(ActionRequest req, ActionResponse res) throws PortletException, IOException {
        // do nothing
    }

    public void render(RenderRequest req, RenderResponse res) throws PortletException, IOException {
        res.setContentType("text/html");
        // Assumes the request is a PmRenderRequest; no nested content gives no banners.
        List banners = parseBanners(((PmRenderRequest)req).getNestedContent());
        // If no non-empty banner remains, nothing is written.
        if (banners.isEmpty()) {
            return;
        }
        int i = new Random().nextInt(banners.size());
        res.getWriter().write((String)banners.get(i));
    }

    /**
     * Returns a list of banner strings. The banners are parsed from the nested content
     * after removing leading and trailing white spaces and removing empty banner strings.
     * @param nestedContent The content that is parsed. It is split by the value of the portlet
     * initialization parameter with the name "separator".
     * If that parameter is not set, the character sequence "@@" is used.
     * @return A list of strings
     */
    private List parseBanners(String nestedContent) {
        String sep = getPortletConfig().getInitParameter("separator");
        if (sep == null) {
            // in case the configuration is missing...
            sep = "@@";
        }
        List/*<String>*/ result = new ArrayList/*<String>*/();
        // String.split treats the separator as a regular expression, so characters such as "|" or
        // "." must be escaped in the init parameter.
        String[] banners = nestedContent == null ? new String[0] : nestedContent.split(sep);
        for (int i=0; i<banners.length; i++) {
            String b = banners[i].trim();
            // Blank pieces, such as text before a leading separator, are dropped.
            if (b.length()>0) {
                result.add(b);
            }
        }
        return result;
    }

}
