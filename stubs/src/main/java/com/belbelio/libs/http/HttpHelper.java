// Stand-in for the shared library's HTTP helper: posts form fields with commons-httpclient 3.1.
package com.belbelio.libs.http;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.PostMethod;

public class HttpHelper {

    private final HttpClient _client;

    public HttpHelper() {
        MultiThreadedHttpConnectionManager manager = new MultiThreadedHttpConnectionManager();
        manager.getParams().setConnectionTimeout(5000);
        manager.getParams().setSoTimeout(10000);
        _client = new HttpClient(manager);
    }

    /** Posts the fields (name to value) to the URL and returns the body of a 200 answer; any other answer is an HttpException. */
    public String post(String url, Map fields) throws IOException {
        PostMethod post = new PostMethod(url);
        post.getParams().setContentCharset("UTF-8");
        for (Iterator i = fields.entrySet().iterator(); i.hasNext();) {
            Map.Entry field = (Map.Entry) i.next();
            post.addParameter((String) field.getKey(), (String) field.getValue());
        }
        try {
            int status = _client.executeMethod(post);
            String body = post.getResponseBodyAsString();
            if (status != HttpStatus.SC_OK) {
                throw new HttpException("HTTP " + status + " from " + url + ": " + (body == null ? "" : body.trim()));
            }
            return body == null ? "" : body;
        }
        finally {
            post.releaseConnection();
        }
    }
}
