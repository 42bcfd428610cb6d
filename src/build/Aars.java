// Build step: jetifies the old support library's AARs, unpacks AAR classes, runs aapt for R and resources.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Prepares libraries for the build in the folder given as args[0]: each AAR in "aars", then
 * "testaars", is unpacked under aar/<name>, and its classes.jar and libs jars go into classes or
 * test-classes. Matching UI library AARs are jetified first and unpacked from the jetified copy.
 * Main AARs add their package and res folder to one aapt run, which writes R sources and
 * resources.ap_. The Robolectric test config then points at that manifest and resource package.
 */
public class Aars {
    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]).toAbsolutePath();
        // One Jetifier processor with the default mapping config is built once and reused for
        // every matching AAR.
        Processor jetifier = Processor.Companion.createProcessor3(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null);
        // aapt lets earlier -S folders win, so the app's res comes first and AAR res folders
        // appended later only add what it lacks.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", target + "/generated-sources/r", "-F", target + "/resources.ap_", "-S", "src/main/res"));
        // Colon-joined packages for --extra-packages; packages a.b and c.d give ":a.b:c.d".
        StringBuilder packages = new StringBuilder();
        for (String scope : new String[] {"aars", "testaars"}) {
            Path classes = target.resolve(scope.equals("aars") ? "classes" : "test-classes");
            File[] aars = target.resolve(scope).toFile().listFiles();
            // A fixed order matters, because later unzips replace same-named files and -S folders
            // are appended in this order.
            Arrays.sort(aars);
            for (File aar : aars) {
                Path dir = target.resolve("aar").resolve(aar.getName());
                if (aar.getName().matches("(tangram|virtualview|vlayout|ultraviewpager)-.*")) {
                    File jetified = target.resolve("jetified").resolve(aar.getName()).toFile();
                    jetifier.transform2(Set.of(new FileMapping(aar, jetified)), false, false);
                    aar = jetified;
                }
                unzip(aar, dir);
                unzip(dir.resolve("classes.jar").toFile(), classes);
                File[] libs = dir.resolve("libs").toFile().listFiles();
                // A missing libs folder makes listFiles return null, which is read here as no
                // jars.
                for (File lib : libs == null ? new File[0] : libs) {
                    unzip(lib, classes);
                }
                Matcher manifest = Pattern.compile("package=\"([^\"]+)\"")
                        .matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                // Test AARs and manifests without a package attribute add nothing to aapt.
                if (scope.equals("aars") && manifest.find()) {
                    packages.append(':').append(manifest.group(1));
                    if (Files.isDirectory(dir.resolve("res"))) {
                        aapt.addAll(List.of("-S", dir.resolve("res").toString()));
                    }
                }
            }
        }
        Files.createDirectories(target.resolve("generated-sources/r"));
        aapt.addAll(List.of("--extra-packages", packages.toString()));
        // A nonzero aapt exit stops the build.
        if (new ProcessBuilder(aapt).inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        // Robolectric reads this file from the test classpath to find the manifest and the
        // resources.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + Paths.get("src/main/AndroidManifest.xml").toAbsolutePath()
                + "\nandroid_resource_apk=" + target.resolve("resources.ap_")
                + "\nandroid_custom_package=app.feelthemusic.android\n");
    }

    /**
     * Extracts each file entry under to, overwriting existing files; parent folders are created
     * per file, so directory entries can be skipped.
     */
    static void unzip(File file, Path to) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(file))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (!entry.isDirectory()) {
                    Path out = to.resolve(entry.getName());
                    Files.createDirectories(out.getParent());
                    // Copies just the current entry, because the zip stream stops each read at the
                    // entry's end.
                    Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
