package com.apple.wo.d2w.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import next.wo.Request;
import next.wo.WebApplication;

/**
 * Starts the example application as the README does, on a copy of example/, and visits its pages
 * through the application's handleRequest.
 */
class Browser {
    static final File DIRECTORY = copyOfExample();
    static int port;
    static final String START_LOG = start(DIRECTORY);

    private static File copyOfExample() {
        try {
            File directory = Files.createTempDirectory("example").toFile();
            for (File file : new File("example").listFiles()) Files.copy(file.toPath(), new File(directory, file.getName()).toPath());
            return directory;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs the stand-in host's main on a free port and gives what it printed.
     */
    static String start(File directory) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            System.setProperty("port", String.valueOf(port));
            System.setOut(new PrintStream(printed, true));
            WebApplication.main(new String[] { directory.getPath() });
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    static Page open() {
        return visit("/", null);
    }

    static Page visit(String path, String form) {
        return new Page(WebApplication.application().handleRequest(new Request(path, form)).contentString());
    }

    static class Page {
        final String html;

        Page(String html) {
            this.html = html;
        }

        boolean has(String text) {
            return html.contains(text);
        }

        /**
         * The same page again, as the browser's back button shows it.
         */
        Page again() {
            Matcher page = Pattern.compile("href=\"(/\\w+/\\d+)/").matcher(html);
            page.find();
            return visit(page.group(1), null);
        }

        Page click(String label) {
            return click(label, 0);
        }

        /**
         * Follows the link with that label; index 1 is the second such link.
         */
        Page click(String label, int index) {
            Matcher link = Pattern.compile("<a href=\"([^\"]+)\">(<[^>]*>)*" + Pattern.quote(label) + "<").matcher(html);
            for (int i = 0; i <= index; i++) if (!link.find()) throw new AssertionError("No link " + label + " in " + html);
            return visit(link.group(1), null);
        }

        /**
         * Posts the page's form with its current values, those of the fields with the given labels
         * changed, and the button with that label. A value "a|b" goes to the first two fields of
         * the label; a choice is given by its text.
         */
        Page submit(String button, String... labelsAndValues) {
            Map<String, String> values = new LinkedHashMap<>();
            Matcher field = Pattern.compile("<input type=\"(?:text|hidden)\" name=\"([^\"]+)\" value=\"([^\"]*)\">|<select name=\"([^\"]+)\"[^>]*>(.*?)</select>").matcher(html);
            while (field.find()) {
                if (field.group(1) != null) values.put(field.group(1), field.group(2));
                else {
                    Matcher selected = Pattern.compile("<option value=\"(\\d*)\" selected>").matcher(field.group(4));
                    values.put(field.group(3), selected.find() ? selected.group(1) : "");
                }
            }
            for (int i = 0; i < labelsAndValues.length; i += 2) {
                Matcher cell = Pattern.compile(">" + Pattern.quote(labelsAndValues[i]) + "</th><td>(.*?)</td>", Pattern.DOTALL).matcher(html);
                cell.find();
                Matcher fields = Pattern.compile("<select name=\"([^\"]+)\"[^>]*>(.*?)</select>|<input type=\"text\" name=\"([^\"]+)\"").matcher(cell.group(1));
                for (String value : labelsAndValues[i + 1].split("\\|")) {
                    fields.find();
                    Matcher option = Pattern.compile("<option value=\"(\\d+)\"[^>]*>" + Pattern.quote(value) + "<").matcher(fields.group(1) != null ? fields.group(2) : "");
                    values.put(fields.group(1) != null ? fields.group(1) : fields.group(3), option.find() ? option.group(1) : value);
                }
            }
            Matcher submit = Pattern.compile("<input type=\"submit\" name=\"([^\"]+)\" value=\"" + Pattern.quote(button) + "\">").matcher(html);
            submit.find();
            values.put(submit.group(1), button);
            StringBuffer form = new StringBuffer();
            for (Map.Entry<String, String> value : values.entrySet())
                form.append("&").append(value.getKey()).append("=").append(URLEncoder.encode(value.getValue(), StandardCharsets.UTF_8));
            Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\">").matcher(html);
            action.find();
            return visit(action.group(1), form.substring(1));
        }

        /**
         * The last cell of each of the list's rows, separated by commas.
         */
        String titles() {
            return rows().replaceAll("(?m)^.*\\|", "").trim().replace("\n", ", ");
        }

        /**
         * The text of the list's rows, cells separated by '|'.
         */
        String rows() {
            StringBuffer rows = new StringBuffer();
            Matcher row = Pattern.compile("<tr bgcolor=\"#(?:DDE6F0|FFFFFF)\">(.*?)</tr>", Pattern.DOTALL).matcher(html);
            while (row.find()) rows.append(row.group(1).replaceAll("</td><td>", "|").replaceAll("<[^>]*>|\\n", "").replaceAll("\\|?Inspect Edit$", "")).append("\n");
            return rows.toString();
        }
    }
}
