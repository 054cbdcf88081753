/*
 * main runs these steps in a fixed order. First it clears target/aar-res. Then unpack handles the
 * main AARs, collecting each resource folder and manifest package into two lists, and then the
 * test AARs for classes only. Those lists then feed the aapt command, so unpacking must finish
 * before linking.
 */
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step (run by Maven in generate-sources, from the project's root): puts the classes of the
 * AARs and of Glide, which Maven leaves off the class path, into target/classes (androidx.test's
 * monitor into target/test-classes), rewriting the old support-library names of the libraries
 * built before AndroidX to their AndroidX names, then links the app's and the AARs' resources
 * with aapt into R.java and the resource apk that Robolectric reads.
 * Argument: the framework-res.apk to link against.
 */
public class PrepareAndroid {

    /**
     * Insertion order matters because map tries the prefixes in this order and takes the first
     * match. The PagerAdapter and accessibility entries come before the general
     * android/support/v4/view/ prefix. For example, android/support/v4/view/PagerAdapter becomes
     * androidx/viewpager/widget/PagerAdapter, while android/support/v4/view/ViewCompat becomes
     * androidx/core/view/ViewCompat.
     */
    private static final Map<String, String> SUPPORT_TO_ANDROIDX = new LinkedHashMap<>();

    static {
        SUPPORT_TO_ANDROIDX.put("android/support/v4/app/", "androidx/fragment/app/");
        SUPPORT_TO_ANDROIDX.put("android/support/v4/view/accessibility/", "androidx/core/view/accessibility/");
        // This key has no trailing slash, so nested classes such as PagerAdapter$1 match it too
        // and keep their suffix.
        SUPPORT_TO_ANDROIDX.put("android/support/v4/view/PagerAdapter", "androidx/viewpager/widget/PagerAdapter");
        SUPPORT_TO_ANDROIDX.put("android/support/v4/view/", "androidx/core/view/");
        SUPPORT_TO_ANDROIDX.put("android/support/v4/widget/", "androidx/core/widget/");
        SUPPORT_TO_ANDROIDX.put("android/support/v4/os/", "androidx/core/os/");
        SUPPORT_TO_ANDROIDX.put("android/support/annotation/", "androidx/annotation/");
        SUPPORT_TO_ANDROIDX.put("android/support/media/", "androidx/exifinterface/media/");
    }

    /**
     * ClassRemapper calls this for every internal class name it meets in a class file. A name that
     * matches no prefix comes back unchanged, so AndroidX and other names pass through as they
     * are.
     */
    private static final Remapper JETIFIER = new Remapper() {
        @Override
        public String map(String internalName) {
            for (Map.Entry<String, String> e : SUPPORT_TO_ANDROIDX.entrySet()) {
                if (internalName.startsWith(e.getKey())) {
                    return e.getValue() + internalName.substring(e.getKey().length());
                }
            }
            return internalName;
        }
    };

    /**
     * args[0] must be given. Without it, building the aapt command throws
     * ArrayIndexOutOfBoundsException, but only after all the classes have been unpacked.
     */
    public static void main(String[] args) throws Exception {
        Path target = Path.of("target");
        Path resOut = target.resolve("aar-res");
        // The folder is cleared first so that resources left from AARs no longer present are not
        // linked again.
        deleteTree(resOut);
        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        unpack(target.resolve("aars/main"), target.resolve("classes"), resOut, resDirs, packages);
        // Test AARs give classes only. A null resOut makes unpack skip every res/ entry, so it
        // never touches the null lists.
        unpack(target.resolve("aars/test"), target.resolve("test-classes"), null, null, null);

        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        // -m writes R.java into package folders under gen. --auto-add-overlay lets a later -S
        // folder add resources the app's res lacks. aapt gives the first -S folder precedence, so
        // the app's own res wins over the AAR folders added after it.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"));
        for (String dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir);
        }
        // --extra-packages makes aapt also write an R class for each collected AAR package, with
        // the same ids, so library code that reads its own R class finds them.
        cmd.addAll(Arrays.asList("-A", "src/main/assets", "-I", args[0], "-J", gen.toString(),
                "-F", target.resolve("resources.ap_").toString(), "--extra-packages", String.join(":", packages)));
        // inheritIO puts aapt's output in the build log. A nonzero exit fails the step and reports
        // the full command.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
        }
    }

    /**
     * listFiles gives null for a missing folder, which counts as nothing to unpack. Sorting by
     * name makes the order repeatable. A later file's class overwrites one of the same path from
     * an earlier file.
     */
    private static void unpack(Path aarDir, Path classesOut, Path resOut, List<String> resDirs, List<String> packages)
            throws IOException {
        File[] files = aarDir.toFile().listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            // A file whose name starts with androidx. keeps its names; any other file is rewritten
            // through JETIFIER.
            boolean jetify = !name.startsWith("androidx.");
            if (name.endsWith(".jar")) {
                try (ZipInputStream in = new ZipInputStream(Files.newInputStream(file.toPath()))) {
                    copyClasses(in, classesOut, jetify);
                }
                continue;
            }
            // Any file that is not a .jar is opened as an AAR, that is, as a zip.
            try (ZipFile zip = new ZipFile(file)) {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                boolean hasRes = false;
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    String entryName = entry.getName();
                    if (entry.isDirectory()) {
                        continue;
                    }
                    // classes.jar and the jars under libs/ are nested zips. Each is read in place
                    // through a ZipInputStream over its entry.
                    if (entryName.equals("classes.jar") || (entryName.startsWith("libs/") && entryName.endsWith(".jar"))) {
                        try (ZipInputStream in = new ZipInputStream(zip.getInputStream(entry))) {
                            copyClasses(in, classesOut, jetify);
                        }
                    } else if (resOut != null && entryName.startsWith("res/")) {
                        Path dest = resOut.resolve(name).resolve(entryName);
                        Files.createDirectories(dest.getParent());
                        try (InputStream in = zip.getInputStream(entry)) {
                            Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
                        }
                        hasRes = true;
                    }
                }
                // Only AARs that have resources add a -S folder and a package. The package is the
                // first package="..." value in the manifest text. If the AAR has no
                // AndroidManifest.xml, getEntry returns null and getInputStream throws.
                if (resOut != null && hasRes) {
                    resDirs.add(resOut.resolve(name).resolve("res").toString());
                    try (InputStream in = zip.getInputStream(zip.getEntry("AndroidManifest.xml"))) {
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(in.readAllBytes(), "UTF-8"));
                        if (m.find()) {
                            packages.add(m.group(1));
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the .class entries of a jar into classesOut.
     */
    private static void copyClasses(ZipInputStream stream, Path classesOut, boolean jetify) throws IOException {
        // On a ZipInputStream, readAllBytes stops at the end of the current entry, so each call
        // yields just one class's bytes. Entries that are not classes are passed over without
        // being read.
        ZipEntry entry;
        while ((entry = stream.getNextEntry()) != null) {
            if (entry.getName().endsWith(".class")) {
                writeClass(entry.getName(), stream.readAllBytes(), classesOut, jetify);
            }
        }
    }

    private static void writeClass(String entryName, byte[] bytes, Path classesOut, boolean jetify) throws IOException {
        // META-INF entries, such as multi-release copies, and module descriptors are dropped, so
        // only ordinary classes reach classesOut.
        if (entryName.startsWith("META-INF/") || entryName.endsWith("module-info.class")) {
            return;
        }
        if (jetify) {
            ClassReader reader = new ClassReader(bytes);
            // Flags 0 recompute no frames or stack sizes. Remapping only renames types, so the
            // frames copied from the reader still describe the same code.
            ClassWriter writer = new ClassWriter(0);
            reader.accept(new ClassRemapper(writer, JETIFIER), 0);
            bytes = writer.toByteArray();
        }
        Path dest = classesOut.resolve(entryName);
        Files.createDirectories(dest.getParent());
        Files.write(dest, bytes);
    }

    private static void deleteTree(Path dir) throws IOException {
        if (Files.exists(dir)) {
            // Paths are deleted in reverse sorted order, so each file goes before its parent
            // folder. A failed File.delete is ignored.
            try (var walk = Files.walk(dir)) {
                walk.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
            }
        }
    }
}
