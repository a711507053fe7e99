// Stand-in for Minecraft's ResourceManager (class_3300): the client's assets, read from assets/<namespace>/ on the
// classpath (the mod's jar and the host's own resources), as the default resource pack serves them.
package net.minecraft;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class class_3300 implements class_5912 {
    private final ClassLoader loader;

    /** Host: the resources visible to this class loader. */
    public class_3300(ClassLoader loader) {
        this.loader = loader;
    }

    @Override
    public InputStream open(class_2960 id) throws IOException {
        InputStream in = loader.getResourceAsStream("assets/" + id.method_12836() + "/" + id.method_12832());
        if (in == null) throw new FileNotFoundException(id.toString());
        return in;
    }

    /** Every resource below assets/&lt;ns&gt;/startingPath/ whose id (ns:startingPath/...) passes the filter. */
    public Map<class_2960, URL> method_14488(String startingPath, Predicate<class_2960> allowedPathPredicate) {
        // Ids map to the file's URL here, where Minecraft's resource manager maps them to Resource
        // objects.
        Map<class_2960, URL> found = new TreeMap<>(Comparator.comparing(class_2960::toString));
        try {
            Enumeration<URL> roots = loader.getResources("assets/");
            for (URL root : Collections.list(roots)) {
                Path assets = path(root);
                try (Stream<Path> namespaces = Files.list(assets)) {
                    for (Path ns : (Iterable<Path>) namespaces::iterator) {
                        Path start = ns.resolve(startingPath);
                        if (!Files.isDirectory(start)) continue;
                        try (Stream<Path> files = Files.walk(start)) {
                            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                                String rel = ns.relativize(file).toString().replace('\\', '/');
                                class_2960 id;
                                try {
                                    id = new class_2960(ns.getFileName().toString().replace("/", ""), rel);
                                } catch (IllegalArgumentException invalid) {
                                    continue; // the pack skips files whose names are not identifiers
                                }
                                // An id found under several classpath roots keeps the first root's
                                // file, where Minecraft takes it from the highest-priority pack.
                                if (allowedPathPredicate.test(id)) found.putIfAbsent(id, file.toUri().toURL());
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }

    private static Path path(URL root) throws IOException {
        try {
            URI uri = root.toURI();
            if (!"jar".equals(uri.getScheme())) return Path.of(uri);
            try {
                return FileSystems.getFileSystem(uri).provider().getPath(uri);
            } catch (FileSystemNotFoundException e) {
                return FileSystems.newFileSystem(uri, Map.of()).provider().getPath(uri);
            }
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }
}
