// Stand-in for the report SDK's client document: opens a report definition (a plain text file of the stand-in) as a report source.
package com.crystaldecisions.sdk.occa.report.application;

import com.crystaldecisions.sdk.occa.report.data.FieldValueType;
import com.crystaldecisions.sdk.occa.report.data.Fields;
import com.crystaldecisions.sdk.occa.report.data.ParameterField;
import com.crystaldecisions.sdk.occa.report.data.ParameterFieldDiscreteValue;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;
import com.crystaldecisions.sdk.occa.report.reportsource.IReportSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Opens a definition file of this form (there is no report application server; the file is read
 * where it lies):
 * <pre>
 * # comment
 * title Sales by region
 * param region 11 North|South          (name, type code 6/8/9/11, default values split by '|')
 * param from 9 2024-01-31              (date defaults as yyyy-MM-dd, numbers with '.')
 * text
 * Region {region} from {from}          (everything after "text"; {name} shows the current value)
 * </pre>
 */
public class ReportClientDocument {

    private static final String PROTOCOL = "rassdk://";

    private String _server;
    private File _file;
    private Source _source;
    private DatabaseController _databaseController;

    /**
     * The server name is only kept for toString, and open reads the definition file locally
     * whatever server is set, whereas the SDK's document opens reports through the named report
     * application server.
     */
    public void setReportAppServer(String server) {
        _server = server;
    }

    /**
     * Opens "rassdk://path"; the options (e.g. 524288) have no meaning for the stand-in.
     */
    public void open(String location, int options) throws ReportSDKException {
        if (_source != null)
            throw new ReportSDKException("report already open: " + _file);
        if (!location.startsWith(PROTOCOL))
            throw new ReportSDKException("unsupported report location: " + location);
        _file = new File(location.substring(PROTOCOL.length()));
        _source = parse(_file);
        _databaseController = new DatabaseController();
    }

    public DatabaseController getDatabaseController() throws ReportSDKException {
        checkOpen();
        return _databaseController;
    }

    public IReportSource getReportSource() throws ReportSDKException {
        checkOpen();
        return _source;
    }

    public void close() throws ReportSDKException {
        checkOpen();
        _source.closed = true;
        _source = null;
    }

    public String toString() {
        return "ReportClientDocument[server=" + _server + ", file=" + _file + "]";
    }

    private void checkOpen() throws ReportSDKException {
        if (_source == null)
            throw new ReportSDKException("report is not open");
    }

    private static Source parse(File file) throws ReportSDKException {
        Source source = new Source(file.getName().replaceFirst("\\.[^.]*$", ""));
        StringBuilder text = null;
        int lineNo = 0;
        try (BufferedReader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            for (String line; (line = in.readLine()) != null; ) {
                lineNo++;
                if (text != null) {
                    text.append(text.length() == 0 ? "" : "\n").append(line);
                } else if (line.trim().equals("text")) {
                    text = new StringBuilder();
                } else if (line.startsWith("title ")) {
                    source.title = line.substring(6).trim();
                } else if (line.startsWith("param ")) {
                    source.fields.add(parseParam(line.substring(6).trim()));
                } else if (line.trim().length() > 0 && !line.startsWith("#")) {
                    throw new ReportSDKException("unknown line: " + line);
                }
            }
        } catch (IOException e) {
            throw new ReportSDKException("cannot read report definition: " + file, e);
        } catch (ReportSDKException | RuntimeException e) {
            throw new ReportSDKException("bad report definition " + file + " at line " + lineNo
                + ": " + e.getMessage(), e);
        }
        if (text == null)
            throw new ReportSDKException("report definition without text: " + file);
        source.text = text.toString();
        return source;
    }

    private static ParameterField parseParam(String spec) throws ReportSDKException {
        String[] parts = spec.split("\\s+", 3);
        if (parts.length < 2)
            throw new ReportSDKException("param needs a name and a type code");
        int code = Integer.parseInt(parts[1]);
        ParameterField field = new ParameterField(parts[0], new FieldValueType(code));
        if (parts.length == 3) {
            String[] defaults = parts[2].split("\\|");
            for (int i = 0; i < defaults.length; i++) {
                ParameterFieldDiscreteValue value = new ParameterFieldDiscreteValue();
                value.setValue(parseValue(code, defaults[i].trim()));
                field.getDefaultValues().add(value);
            }
        }
        return field;
    }

    private static Object parseValue(int code, String text) throws ReportSDKException {
        switch (code) {
            case 6:
                return Double.valueOf(text);
            case 8:
                return Boolean.valueOf(text);
            case 9:
                try {
                    return new SimpleDateFormat("yyyy-MM-dd").parse(text);
                } catch (ParseException e) {
                    throw new ReportSDKException("bad date (yyyy-MM-dd): " + text);
                }
            default:
                return text;
        }
    }

    /** The opened definition; unusable once its document is closed. */
    private static class Source implements IReportSource {
        final String name;
        final Fields fields = new Fields();
        String title;
        String text;
        boolean closed;

        Source(String name) {
            this.name = name;
        }

        public String getName() throws ReportSDKException {
            check();
            return name;
        }

        public String getTitle() throws ReportSDKException {
            check();
            return title;
        }

        public String getText() throws ReportSDKException {
            check();
            return text;
        }

        public Fields getParameterFields() throws ReportSDKException {
            check();
            return fields;
        }

        private void check() throws ReportSDKException {
            if (closed)
                throw new ReportSDKException("report " + name + " has been closed");
        }
    }
}
