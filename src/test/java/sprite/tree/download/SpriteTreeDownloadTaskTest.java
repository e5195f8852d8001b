/*
 * Tests a task that downloads a versioned sprite tree zip from a local server, unpacks it into a
 * folder under the app's files and loads a sprite tree from it. The handler registered in setUp
 * counts every request and answers with whatever the zip field holds at that moment. A test can
 * therefore swap the payload between runs and check whether a run went to the network. Each run
 * builds a fresh task for version 0 of the winter tree and blocks until it finishes.
 */
package sprite.tree.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.winter.WinterLandscapeTest;
import lib.core.LibContext;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import rs.lib.mp.display.Stage;
import rs.lib.mp.gl.render.GlRenderer;
import server.LocalServer;

/** Downloading a versioned sprite tree zip into the app's files, and the unpacking rules. */
@RunWith(RobolectricTestRunner.class)
public class SpriteTreeDownloadTaskTest {
    /**
     * Counts the requests the handler answered; the first test reads it to show that the second
     * run made no new request.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private final GlRenderer renderer = new GlRenderer(2);
    /**
     * The handler reads this field on each request rather than capturing it at registration, so
     * assigning it changes what the next run downloads.
     */
    private byte[] zip;
    private String url;
    private File dir;

    @Before
    public void setUp() throws IOException {
        LibContext.init(RuntimeEnvironment.getApplication());
        new Stage(renderer);
        zip = LocalServer.data("landscape/winter/winter_0.zip");
        // Each request is counted, then answered with status 200, a zip content type and the
        // current bytes of the zip field.
        LocalServer.register("/zips/", request -> {
            requests.incrementAndGet();
            return new LocalServer.Response(200, "application/zip", zip);
        });
        // The task gets this address, so its requests reach the handler registered just above.
        url = LocalServer.start() + "/zips";
        // The folder the task is given as a relative path in run(), resolved under the app's files
        // directory, so the tests can seed and list it.
        dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "appdata/landscape/test");
    }

    private SpriteTreeDownloadTask run() throws InterruptedException {
        // Version 0 of the winter tree, matching the winter_0 file names that the tests expect in
        // the folder.
        SpriteTreeDownloadTask task = new SpriteTreeDownloadTask(renderer, "winter", 0, url, "appdata/landscape/test");
        task.start();
        // Blocks until the task reports finished, so callers can read its result and error at
        // once.
        WinterLandscapeTest.waitFor(task::isFinished);
        return task;
    }

    @Test
    public void downloadsUnpacksPurgesAndThenUsesTheFiles() throws Exception {
        // Seeds the folder with another version's .bin and a file without an extension; the
        // listing checked below has the first gone and the second kept.
        dir.mkdirs();
        assertTrue(new File(dir, "winter_1.bin").createNewFile());
        assertTrue(new File(dir, "winter_notes").createNewFile());
        SpriteTreeDownloadTask task = run();
        assertTrue(task.isSuccess());
        assertNotNull(task.getSpriteTree().getRoot().getChildByNameOrNull("bridge_mc"));
        // Sorted because File.list gives no order.
        assertEquals(Arrays.asList("winter_0.bin", "winter_0.png", "winter_notes"), sorted(dir.list()));
        // A second task for the same version succeeds while the request count stays at 1, so it
        // used the unpacked files without downloading.
        assertTrue(run().isSuccess());
        assertEquals(1, requests.get());
    }

    /**
     * Sorts the array in place and wraps it as a list.
     */
    private static java.util.List<String> sorted(String[] names) {
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    /**
     * Builds an in-memory zip with one entry per name, each holding one byte of value 1, so the
     * bad cases differ only in their entry names.
     */
    private static byte[] zipOf(String... names) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            for (String name : names) {
                z.putNextEntry(new ZipEntry(name));
                z.write(1);
            }
        }
        return out.toByteArray();
    }

    @Test
    public void badZipsEndInTheLoadErrorAndLeaveNoFiles() throws Exception {
        // Bad payloads in order: a .txt beside a .bin and .png pair, two .png files and no .bin, a
        // name without an extension, a lone .png, a lone .bin, and bytes that are no zip.
        byte[][] bad = {zipOf("a.bin", "a.png", "b.txt"), zipOf("a.png", "b.png"), zipOf("noext"),
                zipOf("a.png"), zipOf("a.bin"), "not a zip".getBytes()};
        for (byte[] b : bad) {
            zip = b;
            SpriteTreeDownloadTask task = run();
            assertFalse(task.isSuccess());
            assertEquals("Landscape load error", task.getError().getMessage());
            // After each failure the folder must hold no files at all.
            assertEquals(0, dir.list().length);
        }
        // With the good zip served again, an empty winter_0.bin already in the folder still makes
        // the run fail, and the run deletes that file.
        zip = LocalServer.data("landscape/winter/winter_0.zip");
        assertTrue(new File(dir, "winter_0.bin").createNewFile());
        assertFalse(run().isSuccess());
        assertFalse(new File(dir, "winter_0.bin").exists());
    }
}
