/*
 * Runs the two network services on local files under Robolectric: url() writes text to a temporary
 * file and returns its file: URI, which the services fetch like a web address. AjaxService turns a
 * JSON array into an id-to-name map for its delegate, and SyncingAsyncService splits CSV text into
 * rows keyed by column index.
 */
package com.zalratec.disha.locator.service;

import static com.zalratec.disha.locator.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.storage.StorageHost;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String url(String text) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.toURI().toString();
    }

    @Test
    public void ajaxHandsTheIdToNameMapToItsDelegate() throws Exception {
        final Map<String, Map<Integer, String>> answers = new HashMap<>();
        AjaxService service = new AjaxService();
        service.forWho = "districts";
        service.delegate = new AjaxResponseHandler() {
            @Override
            public void processFinish(Map<Integer, String> output, String forWho) {
                answers.put(forWho, output);
            }
        };
        // execute() runs off the test thread, so the answer is awaited; id 3.0 is read as key 3.
        service.execute(url("[{\"id\": 12, \"name\": \"Lucknow\"}, {\"id\": 3.0, \"name\": \"Agra\"}]"));
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answers.containsKey("districts");
            }
        }));

        assertEquals("Lucknow", answers.get("districts").get(12));
        assertEquals("Agra", answers.get("districts").get(3));
        assertEquals(2, answers.get("districts").size());
    }

    @Test
    public void failuresGiveAnEmptyMapOrList() throws Exception {
        StorageHost.install();
        // An entry with no id gives an empty map, and a CSV address that the default StorageHost
        // does not serve gives no rows.
        assertTrue(new AjaxService().doInBackground(url("[{\"name\": \"no id\"}]")).isEmpty());
        assertTrue(new SyncingAsyncService().doInBackground("https://elsewhere.example/AREA_DATA.csv").isEmpty());
    }

    @Test
    public void csvSplitsOnCommasOutsideQuotesAndKeepsTrailingEmptyFields() throws Exception {
        // The quoted field stays one cell and keeps its quotes; "1,2,," gives four cells, the last
        // one empty.
        List<Map<Integer, Object>> rows = new SyncingAsyncService().doInBackground(url("a,\"b, c\",d\n1,2,,"));

        assertEquals(2, rows.size());
        assertEquals("\"b, c\"", rows.get(0).get(1));
        assertEquals("d", rows.get(0).get(2));
        assertEquals(4, rows.get(1).size());
        assertEquals("", rows.get(1).get(3));
    }
}
