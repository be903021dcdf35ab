/*
 * Runs DownloadTask on the test thread against a LocalServer. It checks that the callback gets the
 * saved file's path for a served file, and null for a file the server answers with 404.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import com.doman.core.manager.download.Downloader;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    @Test
    public void downloadedPathOrNullReachesTheCallback() throws Exception {
        try (LocalServer server = new LocalServer()) {
            byte[] apk = {1, 2, 3, 4};
            server.files.put("/app.apk", apk);
            Downloader downloader = new Downloader(RuntimeEnvironment.getApplication());
            List<String> paths = new ArrayList<>();

            // run() is called directly, so the download and the callback finish before the next
            // line, and paths keeps the callbacks in order.
            new DownloadTask(downloader, server.url("/app.apk"), "app.apk", paths::add).run();
            new DownloadTask(downloader, server.url("/missing.apk"), "missing.apk", paths::add).run();

            // Reading the file back proves that the four served bytes were written unchanged.
            assertArrayEquals(apk, Files.readAllBytes(Paths.get(paths.get(0))));
            assertNull(paths.get(1));
        }
    }
}
