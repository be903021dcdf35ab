/*
 * Writes a services file into a temporary folder and loads it through a class loader over that
 * folder. It then checks that ServiceFinder.loadServices creates instances of the listed classes
 * that implement the service, and of nothing else.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceFinderTest {

    public interface Greeter {
        String greet();
    }

    public static class Hello implements Greeter {
        @Override
        public String greet() {
            return "hello";
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void servicesFileIsReadOnceAndOnlyInstancesOfTheServiceAreMade() throws Exception {
        File services = new File(tmp.getRoot(), "META-INF/services/" + Greeter.class.getName());
        services.getParentFile().mkdirs();
        // The lines are a comment, Hello with a trailing comment, a blank line, java.lang.Object
        // (which is no Greeter) and a class that does not exist. Only Hello should yield an
        // instance.
        String text = "# greeters\n" + Hello.class.getName() + " # the one\n\njava.lang.Object\nno.such.Greeter\n";
        Files.write(services.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // The parent is the test's own loader, so Hello, named in the file, can be resolved.
        ClassLoader loader = new URLClassLoader(new URL[]{tmp.getRoot().toURI().toURL()}, getClass().getClassLoader());

        Set<Greeter> found = ServiceFinder.loadServices(Greeter.class, loader);
        assertEquals(1, found.size());
        assertEquals("hello", found.iterator().next().greet());
        // The same file is not read again.
        assertTrue(ServiceFinder.loadServices(Greeter.class, loader).isEmpty());
    }
}
