// Stand-in for Minecraft's ResourceFactory (class_5912): opens a resource by its identifier.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;

public interface class_5912 {
    /** Opens assets/namespace/path; a missing resource throws FileNotFoundException. */
    InputStream open(class_2960 id) throws IOException;
}
