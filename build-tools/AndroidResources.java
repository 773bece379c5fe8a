/*
 * Turns the AAR lists written by the dependency plugin into a compiled resource package and
 * generated R sources, passing everything through files under TARGETDIR. main unpacks each listed
 * archive, and unpack and adaptResources prepare each res folder for aapt. aapt then runs once
 * over the app's res and every runtime library's res, writing app.ap_, the app's R and R.txt.
 * writeR copies the ids in R.txt into an R for each library package, and a properties file points
 * tests at the manifest, app.ap_ and assets. Unpacking must finish before aapt runs, and aapt must
 * finish before R.txt is read.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven in generate-sources: unpacks the AARs listed by the dependency plugin,
 * puts their classes on the compile and test classpath, runs Debian's aapt over the app's and the
 * libraries' resources, writes R for every library package from the app's symbols, and writes the
 * config that Robolectric reads. Usage: java AndroidResources.java BASEDIR TARGETDIR
 */
public class AndroidResources {
    /**
     * Passed to aapt with -I so that references to android: resources resolve against it.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Finds a -vN qualifier that ends the folder name or is followed by another qualifier, so for
     * values-v31 group 1 is 31.
     */
    static final Pattern NEWER_FOLDER = Pattern.compile("-v(\\d+)(?=-|$)");
    /**
     * Ids declared inline as @+id/name, where group 1 is the name and dots are allowed.
     */
    static final Pattern PLUS_ID = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
    /**
     * A macro definition with no nested tags, where group 1 is its name and group 2 its raw value.
     */
    static final Pattern MACRO = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
    /**
     * Only the first package attribute in the manifest text is used, wherever it occurs.
     */
    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = Path.of(args[1]);
        Path classes = target.resolve("classes");
        Path testClasses = target.resolve("test-classes");
        Path gen = target.resolve("generated-sources/r");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path assets = base.resolve("src/main/assets");

        // Runtime AARs go to target/aars with their classes in target/classes, and only these have
        // their res folders handed to aapt.
        List<Path> runtime = aars(target.resolve("aars-runtime.txt"));
        List<Path> unpacked = new ArrayList<>();
        for (Path aar : runtime) {
            unpacked.add(unpack(aar, target.resolve("aars"), classes));
        }
        // A test-only AAR skips any path already unpacked as runtime, and its resources never
        // reach aapt.
        for (Path aar : aars(target.resolve("aars-test.txt"))) {
            if (!runtime.contains(aar)) {
                unpack(aar, target.resolve("aars-test"), testClasses);
            }
        }

        // -m creates package folders under -J, --auto-add-overlay lets libraries add resources the
        // app's res lacks, and the app's own res comes first among the -S folders.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m",
                "--auto-add-overlay", "--no-crunch", "-M", manifest.toString(), "-I", FRAMEWORK,
                "-S", base.resolve("src/main/res").toString()));
        for (Path dir : unpacked) {
            if (Files.isDirectory(dir.resolve("res"))) {
                command.add("-S");
                command.add(dir.resolve("res").toString());
            }
        }
        // --output-text-symbols takes a folder, and aapt writes into it the R.txt that is read
        // below.
        command.addAll(List.of("-A", assets.toString(), "-J", gen.toString(),
                "-F", target.resolve("app.ap_").toString(), "--output-text-symbols", target.toString()));
        Files.createDirectories(gen);
        // inheritIO sends aapt's messages to the build output, and a nonzero exit stops the build
        // before any R is written.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        Map<String, String> symbols = new LinkedHashMap<>();
        // Each line holds type, class, name and value, e.g. "int layout item_guide 0x7f0b0021".
        // The split limit of 4 keeps a styleable value such as "{ 0x7f040001, 0x7f040002 }" whole,
        // and the key "layout item_guide" maps to the full line.
        for (String line : Files.readAllLines(target.resolve("R.txt"))) {
            String[] parts = line.split(" ", 4);
            symbols.put(parts[1] + " " + parts[2], line);
        }
        // Libraries that share the app's package are skipped, since aapt -m already wrote that R.
        String appPackage = packageOf(manifest);
        Map<String, Set<String>> libraries = new LinkedHashMap<>();
        for (Path dir : unpacked) {
            Path rTxt = dir.resolve("R.txt");
            if (Files.exists(rTxt) && Files.exists(dir.resolve("AndroidManifest.xml"))) {
                String pkg = packageOf(dir.resolve("AndroidManifest.xml"));
                if (!pkg.equals(appPackage)) {
                    // AARs declaring the same package merge into one set, where identical lines
                    // collapse.
                    libraries.computeIfAbsent(pkg, k -> new LinkedHashSet<>()).addAll(Files.readAllLines(rTxt));
                }
            }
        }
        for (Map.Entry<String, Set<String>> library : libraries.entrySet()) {
            writeR(gen, library.getKey(), library.getValue(), symbols);
        }

        // Paths are written absolute so they do not depend on the tests' working folder.
        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
                + "android_resource_apk=" + target.resolve("app.ap_").toAbsolutePath() + "\n"
                + "android_merged_assets=" + assets.toAbsolutePath() + "\n"
                + "android_custom_package=" + appPackage + "\n");
    }

    /**
     * Reads one classpath-style line, where a missing file gives an empty list and blank entries
     * are dropped. With ':' as separator, "a.aar::b.aar" gives two paths.
     */
    static List<Path> aars(Path list) throws IOException {
        List<Path> result = new ArrayList<>();
        if (Files.exists(list)) {
            for (String entry : Files.readString(list).trim().split(java.io.File.pathSeparator)) {
                if (!entry.isBlank()) {
                    result.add(Path.of(entry.trim()));
                }
            }
        }
        return result;
    }

    static String packageOf(Path manifest) throws IOException {
        Matcher m = PACKAGE.matcher(Files.readString(manifest));
        if (!m.find()) {
            throw new IllegalStateException("no package in " + manifest);
        }
        return m.group(1);
    }

    /** Extracts an AAR once, adapts its resources to aapt, and copies its classes into classesDir. */
    static Path unpack(Path aar, Path into, Path classesDir) throws IOException {
        // The folder is named after the AAR file without .aar, so two AARs with the same file name
        // share one folder.
        Path dir = into.resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
        // The marker is written only after extraction and adaptation succeed, so an interrupted
        // run redoes both while later runs skip them. Classes are still copied on every run.
        Path done = dir.resolve(".unpacked");
        if (!Files.exists(done)) {
            unzip(Files.newInputStream(aar), dir, name -> true);
            if (Files.isDirectory(dir.resolve("res"))) {
                adaptResources(dir.resolve("res"));
            }
            Files.writeString(done, aar.toString());
        }
        List<Path> jars = new ArrayList<>();
        jars.add(dir.resolve("classes.jar"));
        // Jars under libs are copied after classes.jar, so a later jar overwrites a class of the
        // same name.
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (Stream<Path> libs = Files.list(dir.resolve("libs"))) {
                libs.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        for (Path jar : jars) {
            if (Files.exists(jar)) {
                // && binds tighter than ||, so an entry is kept if it is neither module-info.class
                // nor under META-INF/, or if it is under META-INF/services/. Service registrations
                // survive while other metadata is dropped.
                unzip(Files.newInputStream(jar), classesDir, name -> !name.equals("module-info.class")
                        && !name.startsWith("META-INF/") || name.startsWith("META-INF/services/"));
            }
        }
        return dir;
    }

    static void unzip(InputStream in, Path dir, java.util.function.Predicate<String> wanted) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // Normalizing before startsWith drops entries that would land outside dir, such as
                // ../x. Directory entries are skipped because parents are created for each file.
                Path out = dir.resolve(e.getName()).normalize();
                if (e.isDirectory() || !out.startsWith(dir) || !wanted.test(e.getName())) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                // Copies only the current entry's bytes and replaces any existing file.
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Rewrites what the API 29 aapt cannot read (see BUILD-NOTES.md). */
    static void adaptResources(Path res) throws IOException {
        List<Path> folders;
        try (Stream<Path> s = Files.list(res)) {
            // The folder list is taken in full first, so deleting folders does not disturb the
            // listing.
            folders = s.toList();
        }
        for (Path folder : folders) {
            Matcher m = NEWER_FOLDER.matcher(folder.getFileName().toString());
            // Folders qualified for API 30 or later are deleted outright: values-v31 goes, while
            // values-v29 and values-v21 stay.
            if (m.find() && Integer.parseInt(m.group(1)) > 29) {
                delete(folder);
            }
        }
        List<Path> files;
        // The walk happens after the deletions, so files in removed folders are not rewritten.
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(p -> p.toString().endsWith(".xml")).toList();
        }
        Map<String, String> macros = new LinkedHashMap<>();
        Set<String> ids = new LinkedHashSet<>();
        // The first pass gathers every macro across the whole res tree before anything is
        // rewritten, because the second pass removes the definitions and a use may sit in another
        // file. A later definition of the same name replaces an earlier one.
        for (Path file : files) {
            String text = Files.readString(file, StandardCharsets.UTF_8);
            Matcher macro = MACRO.matcher(text);
            while (macro.find()) {
                macros.put(macro.group(1), macro.group(2).trim());
            }
            // Ids are gathered only outside values folders, e.g. from layouts, and are declared in
            // layout_ids.xml below.
            if (!file.getParent().getFileName().toString().startsWith("values")) {
                Matcher id = PLUS_ID.matcher(text);
                while (id.find()) {
                    ids.add(id.group(1));
                }
            }
        }
        for (Path file : files) {
            String text = Files.readString(file, StandardCharsets.UTF_8);
            // Rewrites happen in this order: drop macro definitions, and turn <id name="x"/> into
            // an id item. Then replace an android:lStar attr with a float attr named
            // android_lStar, and strip format from other android: attrs in either attribute order.
            // Last, percent dimens become fraction items: <dimen name="w">50%</dimen> becomes
            // <item type="dimen" format="fraction" name="w">50%</item>.
            String fixed = MACRO.matcher(text).replaceAll("")
                    .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                    .replaceAll("<attr (format=\"[^\"]*\" )?name=\"android:lStar\"[^>]*/>", "<attr format=\"float\" name=\"android_lStar\"/>")
                    .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                    .replaceAll("<attr format=\"[^\"]*\" (name=\"android:[^\"]+\")", "<attr $1")
                    .replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>",
                            "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
            // Each @macro/name is replaced by the macro's trimmed value as plain text.
            for (Map.Entry<String, String> macro : macros.entrySet()) {
                fixed = fixed.replace("@macro/" + macro.getKey(), macro.getValue());
            }
            // Files that are unchanged are left untouched on disk.
            if (!fixed.equals(text)) {
                Files.writeString(file, fixed, StandardCharsets.UTF_8);
            }
        }
        // One generated file declares every collected id, with values created if absent, and any
        // existing layout_ids.xml is overwritten.
        if (!ids.isEmpty()) {
            StringBuilder values = new StringBuilder("<resources>\n");
            for (String id : ids) {
                values.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
            }
            Files.createDirectories(res.resolve("values"));
            Files.writeString(res.resolve("values/layout_ids.xml"), values.append("</resources>\n"));
        }
    }

    static void delete(Path path) throws IOException {
        try (Stream<Path> s = Files.walk(path)) {
            // Reverse order puts every child before its parent, e.g. res/values-v31/a.xml before
            // res/values-v31, so each folder is empty when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(p);
            }
        }
    }

    /** Writes a library's R with the library's own names and the values aapt gave the app. */
    static void writeR(Path gen, String pkg, Set<String> lines, Map<String, String> symbols) throws IOException {
        // types keeps the first-seen order of classes such as layout or styleable. seen drops a
        // repeated class and name, so the first line for each wins.
        Map<String, StringBuilder> types = new LinkedHashMap<>();
        Set<String> seen = new LinkedHashSet<>();
        for (String line : lines) {
            String[] parts = line.split(" ", 4);
            if (parts.length < 4 || !seen.add(parts[1] + " " + parts[2])) {
                continue;
            }
            // The value comes from the app's R.txt line for the same class and name, so library
            // code sees the ids in app.ap_. If the app has no such symbol, an int gets 0 and an
            // int[] gets { }. E.g. library "int id guide_title 0x7f08000a" with app "int id
            // guide_title 0x7f080042" gives guide_title = 0x7f080042.
            String app = symbols.get(parts[1] + " " + parts[2]);
            String value = app != null ? app.split(" ", 4)[3] : parts[0].equals("int[]") ? "{ }" : "0";
            types.computeIfAbsent(parts[1], k -> new StringBuilder())
                    .append("    public static final ").append(parts[0]).append(' ').append(parts[2])
                    .append(" = ").append(value).append(";\n");
        }
        StringBuilder source = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> type : types.entrySet()) {
            source.append("  public static final class ").append(type.getKey()).append(" {\n")
                    .append(type.getValue()).append("  }\n");
        }
        // The file is written in the package's folder under gen, e.g. androidx.recyclerview
        // becomes androidx/recyclerview/R.java, replacing any earlier file.
        Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, source.append("}\n"));
    }
}
