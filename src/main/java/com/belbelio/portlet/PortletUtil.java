/*
 * Reads the nested content of a render request as Java properties text and returns its entries as
 * a new HashMap, which is empty when there is no nested content. The text goes through a
 * ReaderInputStream in ISO-8859-1 because Properties.load(InputStream) reads that encoding.
 */
package com.belbelio.portlet;

import com.belbelio.libs.fileutil.ReaderInputStream;
import com.belbelio.pm.portlet.PmRenderRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class PortletUtil {

    public static Map parseNestedContent(PmRenderRequest request) throws IOException {
        Properties ps = new Properties();
        String content = request.getNestedContent();
        if (content != null) {
            StringReader rin = new StringReader(content);
            InputStream in = new ReaderInputStream(rin, "ISO-8859-1");
            ps.load(in);
        }
        return new HashMap(ps);
    }

}
