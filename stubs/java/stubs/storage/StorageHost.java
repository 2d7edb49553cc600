/*
 * Replacement for the storage host https://storage.example, which can't be reached here. It
 * serves the files under a folder (stubs/storage by default) at their URL paths, inside the JVM
 * that runs the app, through an https URLStreamHandler set once per JVM. Another host fails as an
 * unknown host would, and a missing file as the server's error would.
 */
package stubs.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.net.UnknownHostException;

public final class StorageHost {
    public static final String HOST = "storage.example";
    /** Where the served folder is kept: a system property, as each class loader has its own statics. */
    private static final String ROOT = "stubs.storage.root";

    private StorageHost() {
    }

    public static void install() {
        install(new File("stubs/storage"));
    }

    /** Serves the given folder from now on. */
    public static synchronized void install(File root) {
        System.setProperty(ROOT, root.getAbsolutePath());
        try {
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    return "https".equals(protocol) ? new Handler() : null;
                }
            });
        } catch (Error alreadySet) {
            // Set by an earlier install in this JVM; it reads the folder from the property.
        }
    }

    private static final class Handler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) {
            return new Connection(url);
        }
    }

    private static final class Connection extends HttpURLConnection {
        Connection(URL url) {
            super(url);
        }

        private File file() throws UnknownHostException {
            if (!HOST.equals(url.getHost())) {
                throw new UnknownHostException(url.getHost());
            }
            // The URL path is joined under the served folder as is, so path /a/b.txt reads
            // root/a/b.txt, and any query is ignored.
            return new File(System.getProperty(ROOT), url.getPath());
        }

        @Override
        public void connect() throws IOException {
            file();
            connected = true;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            File file = file();
            // A missing file fails only here, not in connect, and no status line or headers are
            // ever set.
            if (!file.isFile()) {
                throw new FileNotFoundException(url.toString());
            }
            return new FileInputStream(file);
        }

        /**
         * There is nothing to release, since the caller owns and closes each stream.
         */
        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }
}
