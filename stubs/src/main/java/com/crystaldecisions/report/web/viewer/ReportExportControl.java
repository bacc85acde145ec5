// Stand-in for the report SDK's export control: writes a report's text with the current parameter values as a PDF (a plain PDF of text lines).
package com.crystaldecisions.report.web.viewer;

import com.crystaldecisions.sdk.occa.report.exportoptions.ExportOptions;
import com.crystaldecisions.sdk.occa.report.exportoptions.ReportExportFormat;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKExceptionBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportExportControl extends ReportServerControl {

    private static final int LINES_PER_PAGE = 54;
    private static final int CHARS_PER_LINE = 90;

    private ExportOptions _options;
    private boolean _asAttachment;

    public void setExportOptions(ExportOptions options) {
        _options = options;
    }

    /** true: the browser downloads the file; false: it shows it. */
    public void setExportAsAttachment(boolean asAttachment) {
        _asAttachment = asAttachment;
    }

    public void processHttpRequest(HttpServletRequest request, HttpServletResponse response,
        ServletContext context, OutputStream out) throws ReportSDKExceptionBase, IOException {

        // Only PDF is exported in this stub, and any other format or missing options throws, while
        // the SDK's export control also writes formats such as RTF, Word and Excel.
        if (_options == null || _options.getExportFormatType() != ReportExportFormat.PDF)
            throw new ReportSDKExceptionBase("unsupported export format: "
                + (_options == null ? null : _options.getExportFormatType()));
        // The PDF holds just the title and the report text as plain lines, not the report's layout
        // as the SDK exports it.
        byte[] pdf = toPdf(getTitle(), getReportText());
        if (out == null) {
            response.setContentType("application/pdf");
            response.setHeader("Content-Disposition", (_asAttachment ? "attachment" : "inline")
                + "; filename=\"" + getSource().getName() + ".pdf\"");
            response.setContentLength(pdf.length);
            out = response.getOutputStream();
        }
        out.write(pdf);
        out.flush();
    }

    /** A PDF 1.4 of A4 pages: the title in bold, then the text in lines of Helvetica. */
    private static byte[] toPdf(String title, String text) {
        List lines = new ArrayList();
        String[] paragraphs = text.split("\n", -1);
        for (int i = 0; i < paragraphs.length; i++) {
            String p = paragraphs[i];
            do {
                int cut = p.length() <= CHARS_PER_LINE ? p.length() : breakAt(p);
                lines.add(p.substring(0, cut));
                p = p.substring(cut).trim();
            } while (p.length() > 0);
        }
        int pages = Math.max(1, (lines.size() + LINES_PER_PAGE - 1) / LINES_PER_PAGE);

        // objects: 1 catalog, 2 page tree, 3 font, 4 bold font, then page and content per page
        List objects = new ArrayList();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++)
            kids.append(5 + 2 * i).append(" 0 R ");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        objects.add(font("Helvetica"));
        objects.add(font("Helvetica-Bold"));
        for (int page = 0; page < pages; page++) {
            StringBuilder content = new StringBuilder("BT\n");
            int y = 800;
            if (page == 0) {
                content.append("/F2 16 Tf 1 0 0 1 50 ").append(y).append(" Tm (")
                    .append(pdfString(title)).append(") Tj\n");
                y -= 30;
            }
            content.append("/F1 11 Tf 14 TL 1 0 0 1 50 ").append(y).append(" Tm\n");
            int end = Math.min(lines.size(), (page + 1) * LINES_PER_PAGE);
            for (int i = page * LINES_PER_PAGE; i < end; i++)
                content.append("(").append(pdfString((String) lines.get(i))).append(") Tj T*\n");
            content.append("ET\n");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] "
                + "/Resources << /Font << /F1 3 0 R /F2 4 0 R >> >> /Contents "
                + (6 + 2 * page) + " 0 R >>");
            objects.add("<< /Length " + content.length() + " >>\nstream\n" + content
                + "endstream");
        }

        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List offsets = new ArrayList();
        write(pdf, "%PDF-1.4\n");
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(Integer.valueOf(pdf.size()));
            write(pdf, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int xref = pdf.size();
        StringBuilder tail = new StringBuilder("xref\n0 " + (objects.size() + 1)
            + "\n0000000000 65535 f \n");
        for (int i = 0; i < offsets.size(); i++)
            tail.append(String.format("%010d 00000 n \n", offsets.get(i)));
        tail.append("trailer\n<< /Size ").append(objects.size() + 1)
            .append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        write(pdf, tail.toString());
        return pdf.toByteArray();
    }

    private static int breakAt(String p) {
        int space = p.lastIndexOf(' ', CHARS_PER_LINE);
        return space > 0 ? space : CHARS_PER_LINE;
    }

    private static String font(String name) {
        return "<< /Type /Font /Subtype /Type1 /BaseFont /" + name
            + " /Encoding /WinAnsiEncoding >>";
    }

    /** Text of a PDF literal string; characters beyond Latin-1 become '?'. */
    private static String pdfString(String s) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '(' || c == ')' || c == '\\')
                result.append('\\').append(c);
            else
                result.append(c < 32 || c > 255 ? '?' : c);
        }
        return result.toString();
    }

    // Latin-1 keeps one byte per character, so the stream lengths counted in chars hold.
    private static void write(ByteArrayOutputStream out, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }
}
