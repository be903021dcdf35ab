/*
 * Finds and instantiates implementations of a service type listed in META-INF/services files
 * visible to a ClassLoader. loadServices collects class names from each matching file through
 * readServiceFile. It then creates each class with its no-argument constructor and keeps those
 * that are instances of the service type. File URLs already read are kept in a static set shared
 * by all calls.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ServiceFinder {

    public static final Set<String> loadedUrls = new HashSet<String>();

    public static <T> Set<T> loadServices(Class<T> serviceClass,
                                          ClassLoader classLoader) {
        if (classLoader == null) {
            return Collections.emptySet();
        }
        String fullName = "META-INF/services/" + serviceClass.getName();
        Set<T> list = new HashSet<T>();
        Set<String> classNames = new HashSet<String>();
        try {
            Enumeration<URL> urls = classLoader.getResources(fullName);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                // A file read by any earlier call is skipped, so a repeat call for the same
                // service and loader gets no names from it and can return an empty set.
                if (loadedUrls.contains(url.toString())) {
                    continue;
                }

                readServiceFile(url, classNames);
                loadedUrls.add(url.toString());
            }
        } catch (IllegalStateException e) {

        } catch (IOException e) {
        }
        // This point is also reached after an IOException, which stops the scan of the remaining
        // URLs; the file that failed is not recorded as read.
        Iterator<String> it = classNames.iterator();
        while (it.hasNext()) {
            String className = it.next();
            Class<?> clazz;
            try {
                // Classes that fail to load or construct are dropped without notice. The result is
                // a HashSet, so its order is unspecified.
                clazz = classLoader.loadClass(className);
                Object service = clazz.newInstance();
                // A listed class that is not a serviceClass is skipped like one that cannot be
                // created.
                if (serviceClass.isInstance(service)) {
                    list.add(serviceClass.cast(service));
                }
            } catch (Exception e) {
            }
        }
        return list;
    }

    public static void readServiceFile(URL url,
                                       Set<String> allNames) throws IOException {
        InputStream in = null;
        BufferedReader reader = null;
        try {
            in = url.openStream();
            reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // A line like "com.x.Impl  # default" becomes "com.x.Impl"; blank and comment-only
                // lines are skipped.
                int ci = line.indexOf('#');
                if (ci >= 0) line = line.substring(0, ci);
                line = line.trim();
                if (line.length() == 0) continue;
                allNames.add(line);
            }
        } finally {
            IoUtils.closeQuietly(reader);
            IoUtils.closeQuietly(in);
        }
    }
}
