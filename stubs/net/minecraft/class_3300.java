// Stand-in for Minecraft 1.21.1's ResourceManager (intermediary net.minecraft.class_3300): resources are read from
// the classpath under assets/<namespace>/<path>.
package net.minecraft;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarFile;

public interface class_3300 {

    /** getResource */
    default Optional<class_3298> method_14486(class_2960 id) {
        // The lookup only searches the classpath, while Minecraft's resource manager searches its
        // loaded resource packs in priority order.
        URL url = class_3300.class.getClassLoader().getResource("assets/" + id.method_12836() + "/" + id.method_12832());
        return url == null ? Optional.empty() : Optional.of(new class_3298(url));
    }

    /** Every asset namespace on the classpath. */
    static Set<String> namespaces() {
        Set<String> namespaces = new TreeSet<>();
        try {
            Enumeration<URL> roots = class_3300.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    File[] dirs = new File(root.toURI()).listFiles(File::isDirectory);
                    if (dirs != null) for (File dir : dirs) namespaces.add(dir.getName());
                } else if (root.openConnection() instanceof JarURLConnection jar) {
                    try (JarFile file = jar.getJarFile()) {
                        file.stream().map(e -> e.getName().split("/"))
                                .filter(p -> p.length > 1 && p[0].equals("assets")).forEach(p -> namespaces.add(p[1]));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot list the asset namespaces", e);
        }
        return namespaces;
    }
}
