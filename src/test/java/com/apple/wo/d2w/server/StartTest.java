/*
 * Checks how the application starts: the first page it serves, what happens with an unreadable
 * user rules file, the rule printer, and the date and colour helpers.
 */
package com.apple.wo.d2w.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;

public class StartTest {

    @Test
    public void theFirstPageIsTheQueryPageOfTheStartupEntity() throws Exception {
        assertTrue(Browser.START_LOG.contains("User d2wmodel file merged:" + Browser.DIRECTORY + "/user.d2wmodel"));
        // A plain HTTP request to the root URL, without Browser, is enough to get the Movie query
        // page.
        HttpURLConnection connection = (HttpURLConnection)new URL("http://127.0.0.1:" + Browser.port + "/").openConnection();
        String page = new String(connection.getInputStream().readAllBytes());
        assertEquals("D2W-Movie", connection.getHeaderField("X-Page"));
        assertTrue(page.contains("<h2>Query Movie</h2>"));
        for (String property : new String[] { "Minutes", "Release Date", "Revenue", "Studio", "Title" })
            assertTrue(property, page.contains(">" + property + "</th>"));
    }

    @Test
    public void anUnreadableUserModelIsLoggedAndPagesAreStillServed() throws Exception {
        File userModel = new File(Browser.DIRECTORY, "user.d2wmodel");
        byte[] rules = Files.readAllBytes(userModel.toPath());
        // The user rules are replaced with text that is not a property list, and the application
        // is started over. The finally block writes the old bytes back so later starts read the
        // real rules.
        Files.writeString(userModel.toPath(), "not a property list");
        try {
            String log = Browser.start(Browser.DIRECTORY);
            assertTrue(log, log.contains("!!! Could not read user d2wmodel file" + userModel));
            assertTrue(Browser.open().has("<h2>Query Movie</h2>"));
        } finally {
            Files.write(userModel.toPath(), rules);
        }
    }

    @Test
    public void checkD2WModelFilePrintsEachRule() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // -print makes the checker print the rules of the framework model. System.out is
            // captured and restored in finally.
            CheckD2WModelFile.main(new String[] { "src/main/resources/d2w.d2wmodel", "-print" });
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("lhs = task = 'list'\n"));
        assertTrue(printed.toString().contains("rhs = {"));
        assertTrue(printed.toString().contains("value=unnamed.ListPage"));
    }

    @Test
    public void dateFormatsAndColours() {
        assertEquals("MM/DD/YYYY", D2WUtils.readableDateFormatDescription("%m/%d/%Y"));
        // %% stands for a literal percent sign, and %H gets the (24) prefix for the 24-hour clock.
        assertEquals("(24)HH:MM %", D2WUtils.readableDateFormatDescription("%H:%M %%"));
        assertEquals("#a6a6a6", D2WUtils.lighter("#808080"));
        // darker accepts a colour without the leading # and returns it with one.
        assertEquals("#666666", D2WUtils.darker("808080"));
    }
}
