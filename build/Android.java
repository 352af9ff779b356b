// Android build step, run by Maven (exec-maven-plugin) as a single source file: java build/Android.java <basedir>.
// Unpacks the AARs that maven-dependency-plugin copied into target/aars (the order of the pom's artifactItems is
// aapt's overlay priority), puts their classes on the class paths, rewrites the few resource forms Debian's aapt 10
// rejects, and links src/main/res with every library's res: R for the app, the earlier version and each library
// (target/generated-sources/r), and the resource APK Robolectric reads (target/resources.ap_).
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Runs in one pass from main. The unpacked target/aar/<name> folders are the only state a later
 * run reuses, because each one marks that AAR as already handled.
 */
public class Android {
    static final String R_PACKAGE = "com.dradanor.WAStickerapps";
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]);
        Path target = base.resolve("target");
        String pom = Files.readString(base.resolve("pom.xml"));
        // The pattern needs artifactId, version and type written with no whitespace between the
        // tags, so entries laid out any other way are skipped. Matches come in pom order, and each
        // one adds its library's res after src/main/res.
        Matcher m = Pattern.compile("<artifactId>([^<]+)</artifactId><version>([^<]+)</version><type>aar</type>").matcher(pom);
        // -m with -J writes the R sources and -F writes the resource package. --auto-add-overlay
        // lets a later -S folder add resources that earlier folders lack, instead of failing.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--custom-package", R_PACKAGE, "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK, "-J", target.resolve("generated-sources/r").toString(),
                "-F", target.resolve("resources.ap_").toString(), "-S", base.resolve("src/main/res").toString()));
        // LinkedHashSet keeps insertion order and drops repeats, so two AARs that declare the same
        // manifest package give one entry in --extra-packages.
        Set<String> packages = new LinkedHashSet<>(List.of(R_PACKAGE, "com.evlazo.materialwallpaper"));
        while (m.find()) {
            String name = m.group(1) + "-" + m.group(2);
            // An AAR that is absent from aars/main is taken from aars/test. Its classes go to
            // test-classes and its res is never linked.
            boolean test = !Files.exists(target.resolve("aars/main/" + name + ".aar"));
            Path dir = target.resolve("aar/" + name);
            // An existing unpacked folder skips unzipping, class copying and fixResources. Each
            // AAR version is therefore rewritten once, and deleting its folder forces the work
            // again.
            if (!Files.exists(dir)) {
                unzip(target.resolve("aars/" + (test ? "test/" : "main/") + name + ".aar"), dir, false);
                Path classes = target.resolve(test ? "test-classes" : "classes");
                // classesOnly copies only .class entries, so resources and META-INF files inside
                // the jars stay out of the class folders.
                for (Path jar : jars(dir)) unzip(jar, classes, true);
                if (Files.isDirectory(dir.resolve("res"))) fixResources(dir.resolve("res"));
            }
            if (test || !Files.isDirectory(dir.resolve("res"))) continue;
            command.add("-S");
            command.add(dir.resolve("res").toString());
            // Only the first package="..." in the AAR manifest counts. With no match, that
            // library's package is not added to --extra-packages.
            Matcher pkg = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            if (pkg.find()) packages.add(pkg.group(1));
        }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            command.add("-A");
            command.add(assets.toString());
        }
        command.add("--extra-packages");
        // The packages are joined with colons, for example
        // com.dradanor.WAStickerapps:com.evlazo.materialwallpaper followed by each library package
        // in pom order.
        command.add(String.join(":", packages));
        // Creates the -J output folder before aapt runs.
        Files.createDirectories(target.resolve("generated-sources/r"));
        // inheritIO sends aapt's messages to Maven's console. A nonzero exit code becomes an
        // exception, so the build stops.
        int code = new ProcessBuilder(command).inheritIO().start().waitFor();
        if (code != 0) throw new IllegalStateException("aapt failed: " + code);
    }

    /**
     * classes.jar comes first, then the libs jars in Files.list order, which has no fixed sort.
     * Because unzip replaces existing files, the jar copied last wins when two jars contain the
     * same class path.
     */
    static List<Path> jars(Path dir) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (Stream<Path> libs = Files.list(dir.resolve("libs"))) {
                libs.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        return jars;
    }

    /**
     * Directory entries are skipped, and each file's parent folders are created from its own path.
     * REPLACE_EXISTING lets a later archive overwrite a file an earlier one wrote at the same
     * path.
     */
    static void unzip(Path zip, Path to, boolean classesOnly) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || (classesOnly && !e.getName().endsWith(".class"))) continue;
                Path out = to.resolve(e.getName()).normalize();
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Rewrites the resource forms aapt 10 rejects (see BUILD.md) and drops folders for API 30 and higher. */
    static void fixResources(Path res) throws IOException {
        List<Path> dirs;
        try (Stream<Path> s = Files.list(res)) {
            dirs = s.collect(Collectors.toList());
        }
        for (Path dir : dirs) {
            // Only the first -vNN in the folder name is read. For example, values-v31 gives 31 and
            // the folder is deleted, while values-v21 or drawable-ldrtl-v17 stay and get
            // rewritten.
            Matcher v = Pattern.compile("-v(\\d+)").matcher(dir.getFileName().toString());
            if (v.find() && Integer.parseInt(v.group(1)) >= 30) {
                try (Stream<Path> s = Files.walk(dir)) {
                    // Reverse order yields the deepest paths first, so files are removed before
                    // the folders that hold them. File.delete reports failure only through its
                    // ignored return value.
                    s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
                continue;
            }
            boolean values = dir.getFileName().toString().startsWith("values");
            try (Stream<Path> s = Files.list(dir)) {
                for (Path file : s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                    String xml = Files.readString(file);
                    // In non-values folders, each "@id/ reference in a double-quoted attribute
                    // becomes "@+id/, so the id is declared where it is used.
                    String fixed = values ? fixValues(xml) : xml.replace("\"@id/", "\"@+id/");
                    // The file is rewritten only when a substitution changed its text.
                    if (!fixed.equals(xml)) Files.writeString(file, fixed);
                }
            }
        }
    }

    /**
     * Applies three rewrites in order: id elements, percent dimens, then per-styleable clean-up of
     * attr entries. The result is whole text that fixResources writes back.
     */
    static String fixValues(String xml) {
        // For example, <id name="x"/> becomes <item type="id" name="x"/>.
        xml = xml.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        // Only a dimen whose text ends in %, such as <dimen name="w">50%</dimen>, becomes an item
        // of type dimen with fraction format.
        xml = xml.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>([^<]*%)</dimen>",
                "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
        Matcher styleable = Pattern.compile("(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)", Pattern.DOTALL).matcher(xml);
        StringBuilder out = new StringBuilder();
        while (styleable.find()) {
            // Matches each attr inside one styleable body, either self-closing or running up to
            // its first </attr>.
            Matcher attr = Pattern.compile("<attr\\b[^>]*?\\bname=\"([^\"]+)\"[^>]*?(/>|>.*?</attr>)", Pattern.DOTALL).matcher(styleable.group(2));
            Set<String> seen = new HashSet<>();
            StringBuilder body = new StringBuilder();
            while (attr.find()) {
                String a = attr.group();
                // seen.add returns false for a name already met in this styleable, so the second
                // and later attr with that name are removed. The set starts empty for each
                // styleable.
                if (!seen.add(attr.group(1))) a = "";
                else if (attr.group(1).startsWith("android:")) a = a.replaceFirst("\\s+format=\"[^\"]*\"(?=[^>]*>)", "");
                // quoteReplacement stops any $ or \ in the XML from being read as a group
                // reference.
                attr.appendReplacement(body, Matcher.quoteReplacement(a));
            }
            attr.appendTail(body);
            styleable.appendReplacement(out, Matcher.quoteReplacement(styleable.group(1) + body + styleable.group(3)));
        }
        styleable.appendTail(out);
        return out.toString();
    }
}
