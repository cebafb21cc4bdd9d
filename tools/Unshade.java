// Relocates org/jetbrains/kotlin/com/intellij/ back to com/intellij/ in a compiler plugin built for the
// embeddable Kotlin compiler, so that kotlin-maven-plugin's unshaded compiler can load it.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.zip.*;
import jdk.internal.org.objectweb.asm.*;
import jdk.internal.org.objectweb.asm.commons.*;

/**
 * Rewrites a zip archive entry by entry, moving names under FROM to TO in paths, class bytecode
 * and text resources.
 */
public class Unshade {
    static final String FROM = "org/jetbrains/kotlin/com/intellij/", TO = "com/intellij/";

    public static void main(String[] args) throws IOException {
        Remapper remapper = new Remapper() {
            @Override public String map(String name) {
                // Prefix match only, e.g. org/jetbrains/kotlin/com/intellij/psi/Foo becomes
                // com/intellij/psi/Foo; any other name passes through unchanged.
                return name.startsWith(FROM) ? TO + name.substring(FROM.length()) : name;
            }
        };
        // args[0] is the input archive and args[1] the output; both streams close when the loop
        // ends or fails.
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                // Entry paths use slashes like internal class names, so the same remapper
                // relocates file paths.
                String name = remapper.map(e.getName());
                if (name.endsWith(".class")) {
                    ClassReader reader = new ClassReader(data);
                    // With flags 0 nothing is recomputed, so frames and max stack sizes come from
                    // the input class as remapped.
                    ClassWriter writer = new ClassWriter(0);
                    reader.accept(new ClassRemapper(writer, remapper), 0);
                    data = writer.toByteArray();
                } else if (!e.isDirectory()) {
                    // ISO-8859-1 maps each byte to one char and back, so bytes outside ASCII
                    // survive unchanged while dotted names, as in service files, are rewritten.
                    data = new String(data, StandardCharsets.ISO_8859_1)
                            .replace("org.jetbrains.kotlin.com.intellij.", "com.intellij.")
                            .getBytes(StandardCharsets.ISO_8859_1);
                }
                // Only the name is carried over; directory entries are written with their empty
                // data.
                out.putNextEntry(new ZipEntry(name));
                out.write(data);
                out.closeEntry();
            }
        }
    }
}
