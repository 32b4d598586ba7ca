// Build step for a plain Maven Android build (no Gradle, no Android SDK).
// Run by exec-maven-plugin as a single-file Java program:  java AndroidResources.java key=value ...
//
//  1. puts the classes of every AAR (classes.jar and libs/*.jar) into the main or test output directory,
//  2. copies the res/ folders of the AARs and of the app, rewriting the few aapt2-only constructs that
//     Debian's aapt (aapt1, Android 10) rejects,
//  3. pins the app's resource ids to the hand-written R.java with a generated values/zz_public.xml,
//  4. runs aapt once over the app res + all library res (overlays) against an API 34 framework table,
//  5. writes R.java for each library package (only the symbols listed in that AAR's R.txt, with the
//     final ids), checks that every pinned id came out as pinned,
//  6. writes com/android/tools/test_config.properties for Robolectric.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidResources {
    /**
     * Filled by main from arguments of the form key=value; a key given twice keeps its last value,
     * and both opt lookups read only this map.
     */
    static Map<String, String> opt = new LinkedHashMap<>();

    /**
     * Required option: a missing key stops the build at once with the option's name, while a key
     * given with an empty value passes as an empty string.
     */
    static String opt(String k) {
        String v = opt.get(k);
        if (v == null) throw new IllegalArgumentException("missing option " + k);
        return v;
    }

    /**
     * The default is used only when the key is absent, not when its value is empty, which is why
     * callers such as rJava and assets also test isEmpty.
     */
    static String opt(String k, String def) { return opt.getOrDefault(k, def); }

    static void log(String s) { System.out.println("[android-resources] " + s); }

    public static void main(String[] args) throws Exception {
        for (String a : args) {
            // Splits at the first '=', so a value may itself contain '='; "manifest=a=b" yields
            // key "manifest" and value "a=b".
            int i = a.indexOf('=');
            opt.put(a.substring(0, i), a.substring(i + 1));
        }
        long t0 = System.currentTimeMillis();
        Path work = Paths.get(opt("work")).toAbsolutePath();
        Path classes = Paths.get(opt("classes")).toAbsolutePath();
        Path testClasses = Paths.get(opt("testClasses")).toAbsolutePath();
        Path gen = Paths.get(opt("gen")).toAbsolutePath();
        // Both output trees are wiped on every run so that resources, R.txt or R.java files from
        // an earlier run cannot leak into this one.
        deleteTree(work);
        deleteTree(gen);
        Files.createDirectories(work);
        Files.createDirectories(gen);

        List<Path> mainAars = readList(opt("mainAars"));
        List<Path> testAars = readList(opt("testAars"));
        // An AAR on both lists is treated as main only: its classes go once to the main output and
        // its resources take part in the build.
        testAars.removeAll(mainAars);

        // 1. classes
        int n = 0;
        // Counts class files over all AARs; a file name already extracted from an earlier jar is
        // overwritten by the later one.
        for (Path aar : mainAars) n += extractClasses(aar, classes);
        for (Path aar : testAars) n += extractClasses(aar, testClasses);
        log(mainAars.size() + " main AARs, " + testAars.size() + " test AARs, " + n + " class files extracted");

        // 2. read library res + R.txt
        List<Lib> libs = new ArrayList<>();
        // Only main AARs are read for resources and R.txt; test AARs contribute classes alone.
        for (Path aar : mainAars) libs.add(readLib(aar));
        Path appRes = Paths.get(opt("res"));
        // Keys are paths below res/ with '/' separators, such as "values/strings.xml"; without an
        // app res folder the app adds no files but a public.xml is still generated.
        Map<String, byte[]> appFiles = Files.isDirectory(appRes) ? readTree(appRes) : new TreeMap<>();

        // Macros are gathered from every library and the app before any file is written, because a
        // reference can sit in another package than its definition; the app is read last, so its
        // body for a shared name wins.
        Map<String, String> macros = new HashMap<>();
        for (Lib l : libs) collectMacros(l.res, macros);
        collectMacros(appFiles, macros);

        // li counts every library, including those skipped for having no res, so each directory
        // keeps its position in mainAars; the third AAR named x becomes "003-x", and the number
        // also keeps two AARs with the same file name apart.
        int li = 0;
        List<Path> resDirs = new ArrayList<>();
        for (Lib l : libs) {
            li++;
            if (l.res.isEmpty()) continue;
            Path dir = work.resolve("lib-res").resolve(String.format("%03d-%s", li, l.name)).resolve("res");
            // Passing null means library resources are filtered but never recorded for id pinning.
            writeFiltered(l.res, dir, macros, null);
            resDirs.add(dir);
        }

        // 3. app res with pinned ids
        String pkg = opt("package");
        Path appOut = work.resolve("app-res");
        Map<String, Map<String, String>> existing = new HashMap<>();
        // Only the app's files fill existing, the map from type to R field name to resource name
        // that writePublicXml needs.
        writeFiltered(appFiles, appOut, macros, existing);
        // ids of the hand-written R.java; aapt1 insists that type 0x01 is "attr" ("First type is not attr!"),
        // so a type that R.java puts at 0x01 is built at a free type id and swapped back in the binary output.
        RJava r = new RJava();
        String rJava = opt("rJava", "");
        // Without a readable R.java, r stays empty: nothing is pinned, swapWith stays 0 and the
        // apk is not rewritten.
        if (!rJava.isEmpty() && Files.exists(Paths.get(rJava))) r = readRJava(Paths.get(rJava));
        int swapWith = 0;
        for (Map.Entry<String, Integer> t : r.typeIds.entrySet()) {
            if (t.getValue() == 1 && !t.getKey().equals("attr")) {
                // attr goes to 0x01 while aapt runs; afterwards it gets R.java's attr type id, or the first free one
                swapWith = r.typeIds.getOrDefault("attr", 0);
                // With no attr in R.java and types at 0x01, 0x02 and 0x03, the search starts at 2,
                // skips 2 and 3 and settles on 0x04.
                if (swapWith == 0) { swapWith = 2; while (r.typeIds.containsValue(swapWith)) swapWith++; }
                log("R.java has " + t.getKey() + " at type 0x01; aapt builds it at 0x" + Integer.toHexString(swapWith)
                        + " and the output is rewritten to swap types 0x01 and 0x" + Integer.toHexString(swapWith));
            }
        }
        // Must run after writeFiltered, since existing supplies the resource names; the returned
        // map holds each pinned "type name" with its R.java id, not the id aapt is told to build.
        Map<String, Long> pinned = writePublicXml(r, existing, appOut.resolve("values/zz_public.xml"), swapWith);
        Files.createDirectories(appOut);

        // manifest
        Path manifest = work.resolve("AndroidManifest.xml");
        String m = Files.readString(Paths.get(opt("manifest")), StandardCharsets.UTF_8);
        m = m.replace("${applicationId}", pkg);
        // If the manifest lacks uses-sdk, one built from the minSdk and targetSdk options is
        // inserted right after the opening manifest tag, which the $1 group keeps intact.
        if (!m.contains("<uses-sdk")) {
            m = m.replaceFirst("(<manifest\\b[^>]*>)", "$1\n    <uses-sdk android:minSdkVersion=\"" + opt("minSdk")
                    + "\" android:targetSdkVersion=\"" + opt("targetSdk") + "\"/>");
        }
        Files.writeString(manifest, m, StandardCharsets.UTF_8);

        // 4. aapt (a pinned entry index beyond the type's entry count is fine: aapt leaves holes)
        Path apk = work.resolve("resources.ap_");
        Path aaptGen = work.resolve("aapt-r");
        Files.createDirectories(aaptGen);
        // The app directory is the first -S; aapt gives the leftmost match precedence, so app
        // resources override library ones, and --auto-add-overlay lets the library directories add
        // resources the app does not define.
        List<String> cmd = new ArrayList<>(List.of(opt("aapt", "aapt"), "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", manifest.toString(), "-I", opt("framework"), "-S", appOut.toString()));
        for (Path d : resDirs) { cmd.add("-S"); cmd.add(d.toString()); }
        String assets = opt("assets", "");
        if (!assets.isEmpty() && Files.isDirectory(Paths.get(assets))) { cmd.add("-A"); cmd.add(assets); }
        // --output-text-symbols makes aapt write R.txt into work, which step 5 reads back.
        cmd.addAll(List.of("-F", apk.toString(), "-J", aaptGen.toString(), "--output-text-symbols", work.toString()));
        // The exact command is saved so a failing run can be repeated by hand; the failure message
        // points to it.
        Files.writeString(work.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
        Process p;
        try {
            // stderr is merged into stdout and all output is read before waitFor, so aapt cannot
            // stall on a full pipe that nobody drains.
            p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        } catch (IOException e) {
            throw new RuntimeException("cannot run " + cmd.get(0) + ": install Debian's aapt (apt-get install aapt)", e);
        }
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = p.waitFor();
        if (!out.isBlank()) System.out.println(out);
        if (rc != 0) throw new RuntimeException("aapt failed with exit code " + rc + " (command in " + work.resolve("aapt-command.txt") + ")");
        if (swapWith != 0) {
            // The swap runs only after aapt succeeded, on the finished apk, moving the type built
            // at swapWith back to 0x01 and attr out of 0x01.
            int[] counts = ResBinary.swapTypesInApk(apk, 1, swapWith);
            log("swapped type ids 0x01 <-> 0x" + Integer.toHexString(swapWith) + " in resources.arsc and " + counts[0]
                    + " binary XML files (" + counts[1] + " values rewritten)");
        }

        // 5. library R classes + check of pinned ids
        Map<String, String[]> full = readRTxt(Files.readString(work.resolve("R.txt")));
        if (swapWith != 0) {
            final int sw = swapWith;
            // Brings every id to the final numbering, int[] lists included, since swapIds rewrites
            // each 8-digit hex number; with swapWith 4, 0x7f040001 becomes 0x7f010001 and
            // 0x7f010002 becomes 0x7f040002.
            full.replaceAll((k, v) -> new String[]{v[0], ResBinary.swapIds(v[1], 1, sw)});
            StringBuilder sb = new StringBuilder();
            // The rewritten R.txt keeps the original line order, since readRTxt returns a
            // LinkedHashMap, and puts braces back around int[] values.
            full.forEach((k, v) -> sb.append(v[0]).append(' ').append(k).append(' ').append(v[0].equals("int[]") ? "{ " + v[1] + " }" : v[1]).append('\n'));
            Files.writeString(work.resolve("R.txt"), sb.toString());
        }
        int bad = 0;
        // Both sides are now final ids, so each pinned entry must exist in the table with exactly
        // its R.java value; all mismatches are counted, but only the first 19 are logged.
        for (Map.Entry<String, Long> e : pinned.entrySet()) {
            String[] v = full.get(e.getKey());
            if (v == null || Long.decode(v[1]) != (long) e.getValue()) {
                bad++;
                if (bad < 20) log("PINNED ID NOT KEPT: " + e.getKey() + " wanted 0x" + Long.toHexString(e.getValue()) + " got " + (v == null ? "none" : v[1]));
            }
        }
        // Any mismatch fails the build, since the app's R.java would otherwise name other
        // resources than the apk holds.
        if (bad > 0) throw new RuntimeException(bad + " pinned ids were not kept");
        log(pinned.size() + " app resource ids pinned from " + rJava + " and checked in the final resource table");

        // The TreeMap gives a sorted package order; several AARs sharing one package merge their
        // symbols, and the LinkedHashSet drops duplicates while keeping first-seen order.
        Map<String, LinkedHashSet<String>> byPkg = new TreeMap<>();
        for (Lib l : libs) {
            // Libraries without R.txt or package, and those using the app's own package, get no
            // generated R class.
            if (l.rtxt == null || l.pkg == null || l.pkg.equals(pkg)) continue;
            byPkg.computeIfAbsent(l.pkg, k -> new LinkedHashSet<>()).addAll(readRTxt(l.rtxt).keySet());
        }
        int missing = 0, fields = 0;
        for (Map.Entry<String, LinkedHashSet<String>> e : byPkg.entrySet()) {
            Map<String, List<String>> byType = new TreeMap<>();
            for (String key : e.getValue()) {
                String[] v = full.get(key);
                // A symbol the library's R.txt lists but the merged table lacks is counted and
                // left out of the class instead of failing the build.
                if (v == null) { missing++; continue; }
                // The key splits at its first space, so "string app_name" gives type string and
                // field app_name.
                String type = key.substring(0, key.indexOf(' ')), name = key.substring(key.indexOf(' ') + 1);
                // Values come from the merged table, not from the library's own R.txt, so library
                // code sees the same ids as the app and the apk.
                byType.computeIfAbsent(type, k -> new ArrayList<>()).add(v[0].equals("int[]")
                        ? "public static final int[] " + name + " = { " + v[1] + " };"
                        : "public static final int " + name + " = " + v[1] + ";");
                fields++;
            }
            StringBuilder sb = new StringBuilder("/* generated by src/build/AndroidResources.java */\npackage " + e.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, List<String>> t : byType.entrySet()) {
                sb.append("  public static final class ").append(t.getKey()).append(" {\n");
                for (String f : t.getValue()) sb.append("    ").append(f).append('\n');
                sb.append("  }\n");
            }
            sb.append("}\n");
            // Package a.b gives gen/a/b/R.java; the inner classes come out sorted by type name
            // through the TreeMap.
            Path f = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, sb.toString());
        }
        log(byPkg.size() + " library R classes, " + fields + " fields" + (missing > 0 ? ", " + missing + " R.txt symbols not in the table (skipped)" : ""));

        // 6. Robolectric build-system properties
        Path tc = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(tc.getParent());
        // The paths are absolute because work and testClasses were made absolute at the start.
        Files.writeString(tc, "android_merged_manifest=" + manifest + "\nandroid_resource_apk=" + apk
                + "\nandroid_custom_package=" + pkg + "\n");
        log("wrote " + tc + " in " + (System.currentTimeMillis() - t0) + " ms");
    }

    // ---------------------------------------------------------------- AARs
    static class Lib {
        /**
         * name is the AAR file name without .aar, pkg the package attribute of its manifest, rtxt
         * the raw R.txt text; pkg and rtxt stay null when the AAR lacks them.
         */
        String name, pkg, rtxt;
        /**
         * Maps paths below res/ to file bytes; the TreeMap keeps them sorted so files are written
         * in a fixed order.
         */
        Map<String, byte[]> res = new TreeMap<>();
    }

    static List<Path> readList(String file) throws IOException {
        List<Path> r = new ArrayList<>();
        // An empty option or a missing file yields an empty list rather than an error.
        if (file.isEmpty() || !Files.exists(Paths.get(file))) return r;
        // Entries are joined by the platform path separator; those that are not .aar files, such
        // as plain jars, are ignored.
        for (String s : Files.readString(Paths.get(file)).trim().split(File.pathSeparator))
            if (s.endsWith(".aar")) r.add(Paths.get(s));
        return r;
    }

    /**
     * Returns the number of files copied from all embedded jars of one AAR.
     */
    static int extractClasses(Path aar, Path outDir) throws IOException {
        int n = 0;
        try (ZipFile z = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(z.entries())) {
                String nm = e.getName();
                if (nm.equals("classes.jar") || (nm.startsWith("libs/") && nm.endsWith(".jar"))) {
                    try (ZipInputStream in = new ZipInputStream(z.getInputStream(e))) {
                        for (ZipEntry c; (c = in.getNextEntry()) != null; ) {
                            String cn = c.getName();
                            // && binds tighter than ||: META-INF entries are skipped unless they
                            // end in .kotlin_module, and module-info.class is always skipped.
                            if (c.isDirectory() || cn.startsWith("META-INF/") && !cn.endsWith(".kotlin_module")
                                    || cn.equals("module-info.class") || cn.contains("..")) continue;
                            Path t = outDir.resolve(cn);
                            Files.createDirectories(t.getParent());
                            // The ZipInputStream is positioned on the current nested entry, so
                            // copy reads just that file.
                            Files.copy(in, t, StandardCopyOption.REPLACE_EXISTING);
                            n++;
                        }
                    }
                }
            }
        }
        return n;
    }

    static Lib readLib(Path aar) throws IOException {
        Lib l = new Lib();
        l.name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        try (ZipFile z = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(z.entries())) {
                String nm = e.getName();
                if (e.isDirectory()) continue;
                if (nm.equals("AndroidManifest.xml")) {
                    // The package is taken from the first package="..." in the manifest read as
                    // text, so the manifest must be plain XML.
                    Matcher mm = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                    if (mm.find()) l.pkg = mm.group(1);
                } else if (nm.equals("R.txt")) {
                    l.rtxt = new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                } else if (nm.startsWith("res/") && nm.indexOf('/', 4) > 0) {
                    l.res.put(nm.substring(4), z.getInputStream(e).readAllBytes());
                }
            }
        }
        return l;
    }

    static Map<String, byte[]> readTree(Path root) throws IOException {
        Map<String, byte[]> r = new TreeMap<>();
        try (Stream<Path> s = Files.walk(root)) {
            for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList()))
                r.put(root.relativize(p).toString().replace(File.separatorChar, '/'), Files.readAllBytes(p));
        }
        return r;
    }

    // ---------------------------------------------------------------- aapt2 -> aapt1 rewrites
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
    static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
    /**
     * Matches both the self-closing and the empty-body form of an id declaration.
     */
    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
    static final Pattern STYLEABLE = Pattern.compile("<declare-styleable\\b.*?</declare-styleable>", Pattern.DOTALL);
    /**
     * Only self-closing attr tags match, so an attr with enum or flag children is never dropped by
     * dedupeAttrs.
     */
    static final Pattern ATTR_SIMPLE = Pattern.compile("<attr\\b[^>]*?name=\"([^\"]+)\"[^>]*?/>");
    static final Pattern ANDROID_ATTR_TAG = Pattern.compile("<attr\\b[^>]*name=\"android:[^\"]+\"[^>]*>");
    /**
     * Matches dimens whose value is a percentage, such as 50% or -12.5%p.
     */
    static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*(-?[0-9.]+%p?)\\s*</dimen>");
    static final Pattern PLUS_ID = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");

    /**
     * Any qualified values folder counts, e.g. "values-v21/x.xml", but "valuesx/x.xml" does not.
     */
    static boolean isValues(String rel) { return rel.startsWith("values/") || rel.startsWith("values-"); }

    /**
     * A name defined twice keeps the last body seen; bodies are trimmed.
     */
    static void collectMacros(Map<String, byte[]> files, Map<String, String> macros) {
        for (Map.Entry<String, byte[]> e : files.entrySet()) {
            if (!isValues(e.getKey()) || !e.getKey().endsWith(".xml")) continue;
            Matcher m = MACRO.matcher(new String(e.getValue(), StandardCharsets.UTF_8));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
    }

    static String expandMacros(String s, Map<String, String> macros, int depth) {
        // The depth cap stops a cycle of macros: past depth 20 the text is returned with its
        // references unexpanded, while an unknown name throws.
        if (depth > 20 || !s.contains("@macro/")) return s;
        Matcher m = MACRO_REF.matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String v = macros.get(m.group(1));
            if (v == null) throw new IllegalStateException("undefined macro " + m.group(1));
            // Nested references are expanded first, and quoteReplacement keeps '$' and '\' in a
            // body literal.
            m.appendReplacement(sb, Matcher.quoteReplacement(expandMacros(v, macros, depth + 1)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    static String filterXml(String rel, String s, Map<String, String> macros, Set<String> plusIds) {
        // Definitions are removed before references are expanded, so macro bodies never reach the
        // output on their own.
        s = MACRO.matcher(s).replaceAll("");
        s = expandMacros(s, macros, 0);
        if (isValues(rel)) {
            // <id name="x"/> becomes <item type="id" name="x"/>, the form writeFiltered scans for
            // declared ids.
            s = ID_TAG.matcher(s).replaceAll("<item type=\"id\" name=\"$1\"/>");
            s = STYLEABLE.matcher(s).replaceAll(mr -> Matcher.quoteReplacement(dedupeAttrs(mr.group())));
            // Only attr tags naming android: attributes lose their format attribute; the app's own
            // attrs keep theirs.
            s = ANDROID_ATTR_TAG.matcher(s).replaceAll(mr -> Matcher.quoteReplacement(mr.group().replaceAll("\\s+format=\"[^\"]*\"", "")));
            // <dimen name="w">50%</dimen> becomes <item name="w" type="dimen"
            // format="fraction">50%</item>.
            s = FRACTION_DIMEN.matcher(s).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
        } else {
            // In non-values XML every @+id name is collected for zz_ids.xml.
            Matcher m = PLUS_ID.matcher(s);
            while (m.find()) plusIds.add(m.group(1));
        }
        return s;
    }

    /**
     * Within one styleable the first self-closing attr of a name stays and later ones are dropped:
     * two <attr name="x"/> leave one.
     */
    static String dedupeAttrs(String styleable) {
        Set<String> seen = new HashSet<>();
        Matcher m = ATTR_SIMPLE.matcher(styleable);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, seen.add(m.group(1)) ? Matcher.quoteReplacement(m.group()) : "");
        m.appendTail(sb);
        return sb.toString();
    }

    /** Writes filtered copies; if existing != null, records type -> (R field name -> xml name) of app resources. */
    static void writeFiltered(Map<String, byte[]> files, Path dir, Map<String, String> macros,
                              Map<String, Map<String, String>> existing) throws IOException {
        // A TreeSet, so zz_ids.xml lists ids in sorted order.
        Set<String> plusIds = new TreeSet<>();
        Set<String> declaredIds = new HashSet<>();
        for (Map.Entry<String, byte[]> e : files.entrySet()) {
            String rel = e.getKey();
            byte[] data = e.getValue();
            if (rel.endsWith(".xml")) {
                String s = filterXml(rel, new String(data, StandardCharsets.UTF_8), macros, plusIds);
                if (isValues(rel)) {
                    // Runs on the filtered text, so it also catches <id> tags already rewritten
                    // into items.
                    Matcher m = Pattern.compile("<item\\s+type=\"id\"\\s+name=\"([^\"]+)\"").matcher(s);
                    while (m.find()) declaredIds.add(m.group(1));
                    if (existing != null) recordValues(s, existing);
                }
                data = s.getBytes(StandardCharsets.UTF_8);
            }
            // A non-values file defines one resource named after the file: type from the folder
            // before its first '-', name up to the first '.', so "drawable-hdpi/a.9.png" gives
            // drawable/a.
            if (existing != null && !isValues(rel) && rel.indexOf('/') > 0) {
                String type = rel.substring(0, rel.indexOf('/')).split("-")[0];
                String name = rel.substring(rel.lastIndexOf('/') + 1).replaceAll("\\..*$", "");
                existing.computeIfAbsent(type, k -> new HashMap<>()).put(name, name);
            }
            Path t = dir.resolve(rel);
            Files.createDirectories(t.getParent());
            Files.write(t, data);
        }
        // Only ids used with @+id and declared nowhere in values go into zz_ids.xml.
        plusIds.removeAll(declaredIds);
        // Every id, used or declared, is recorded for pinning.
        if (existing != null) for (String id : plusIds) existing.computeIfAbsent("id", k -> new HashMap<>()).put(id, id);
        if (existing != null) for (String id : declaredIds) existing.computeIfAbsent("id", k -> new HashMap<>()).put(id, id);
        if (!plusIds.isEmpty()) {
            // aapt1 does not accept "@id/x" before the "@+id/x" that defines it (aapt2 does): declare them all up front
            Path t = dir.resolve("values/zz_ids.xml");
            Files.createDirectories(t.getParent());
            Files.writeString(t, "<resources>\n" + plusIds.stream().map(i -> "  <item type=\"id\" name=\"" + i + "\"/>\n")
                    .collect(Collectors.joining()) + "</resources>\n");
        }
    }

    /**
     * Group 1 is the tag, group 3 the name, groups 2 and 4 the attributes on either side of it;
     * nested items match too and are sorted out in recordValues.
     */
    static final Pattern VALUE_TAG = Pattern.compile("<(string|color|dimen|bool|integer|style|plurals|array|string-array|integer-array|drawable|fraction|attr|item|declare-styleable)\\b([^>]*?)\\bname=\"([^\"]+)\"([^>]*)>");

    static void recordValues(String s, Map<String, Map<String, String>> existing) {
        Matcher m = VALUE_TAG.matcher(s);
        while (m.find()) {
            String tag = m.group(1), name = m.group(3), attrs = m.group(2) + m.group(4);
            String type = tag;
            // Both typed arrays share the R type array, and declare-styleable maps to styleable.
            if (tag.equals("string-array") || tag.equals("integer-array")) type = "array";
            else if (tag.equals("declare-styleable")) type = "styleable";
            else if (tag.equals("item")) {
                Matcher t = Pattern.compile("type=\"([^\"]+)\"").matcher(attrs);
                if (!t.find()) continue; // <item> inside a style/array/plurals
                type = t.group(1);
            } else if (tag.equals("attr") && name.startsWith("android:")) continue;
            // Keyed as R spells the field, dots turned into underscores: style "Theme.A" is stored
            // as Theme_A -> Theme.A, so writePublicXml emits the dotted name.
            existing.computeIfAbsent(type, k -> new HashMap<>()).put(name.replace('.', '_'), name);
        }
    }

    // ---------------------------------------------------------------- public.xml from R.java
    static class RJava {
        /**
         * Each entry holds the inner class name, the field name and the id's hex text as written.
         */
        List<String[]> fields = new ArrayList<>(); // {type, name, id}
        /**
         * Maps each inner class to the type byte shared by its ids.
         */
        Map<String, Integer> typeIds = new TreeMap<>();
        String file = "";
        String typeName(int id) {
            for (Map.Entry<String, Integer> e : typeIds.entrySet()) if (e.getValue() == id) return e.getKey();
            throw new IllegalStateException("no type 0x" + Integer.toHexString(id));
        }
    }

    static RJava readRJava(Path rJava) throws IOException {
        RJava r = new RJava();
        r.file = rJava.getFileName().toString();
        String src = Files.readString(rJava, StandardCharsets.UTF_8);
        // Each match is either a class header (group 1) or an int field with a hex value (groups 2
        // and 3); a field belongs to the last class seen, and int[] or decimal fields never match.
        Matcher m = Pattern.compile("class\\s+(\\w+)\\s*\\{|\\bint\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+)").matcher(src);
        String type = null;
        while (m.find()) {
            if (m.group(1) != null) { type = m.group(1); continue; }
            // Fields before any class or in the outer class R itself are ignored.
            if (type == null || type.equals("R")) continue;
            long id = Long.decode(m.group(3));
            r.fields.add(new String[]{type, m.group(2), m.group(3)});
            // The type id is bits 16 to 23, so 0x7f0b0003 gives 0x0b; all fields of one class must
            // agree on it.
            Integer old = r.typeIds.put(type, (int) ((id >> 16) & 0xff));
            if (old != null && old != (int) ((id >> 16) & 0xff)) throw new IllegalStateException("R.java type " + type + " has two type ids");
        }
        return r;
    }

    static Map<String, Long> writePublicXml(RJava r, Map<String, Map<String, String>> existing, Path out, int swapWith) throws IOException {
        Map<String, Long> pinned = new TreeMap<>();
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- generated from " + r.file + " by AndroidResources.java -->\n<resources>\n");
        int notInRes = 0;
        List<String> notInResNames = new ArrayList<>();
        for (String[] f : r.fields) {
            // The R field name is looked up among app resources; a field with no resource gets no
            // public entry and is only counted, at most ten named in the log.
            String xmlName = existing.getOrDefault(f[0], Map.of()).get(f[1]);
            if (xmlName == null) { notInRes++; if (notInResNames.size() < 10) notInResNames.add(f[0] + "/" + f[1]); continue; }
            long id = Long.decode(f[2]);
            long t = (id >> 16) & 0xff, built = id; // the id aapt has to build, before the type swap
            // With swapWith 4, R.java's 0x7f010005 is built as 0x7f040005 and R.java's 0x7f040002,
            // an attr at 4, as 0x7f010002; the mask clears just the type byte.
            if (swapWith != 0 && t == 1) built = (id & 0xff00ffffL) | ((long) swapWith << 16);
            if (swapWith != 0 && t == swapWith) built = (id & 0xff00ffffL) | (1L << 16);
            sb.append("  <public type=\"").append(f[0]).append("\" name=\"").append(xmlName).append("\" id=\"0x")
                    .append(Long.toHexString(built)).append("\"/>\n");
            // pinned keeps the R.java id, which is what the table holds once the apk is swapped
            // back.
            pinned.put(f[0] + " " + f[1], id);
        }
        sb.append("</resources>\n");
        Files.createDirectories(out.getParent());
        Files.writeString(out, sb.toString());
        log(r.fields.size() + " ids in " + r.file + ": " + pinned.size() + " pinned in " + out.getFileName() + ", "
                + notInRes + " have no resource in res/" + (notInRes > 0 ? " (e.g. " + notInResNames + ")" : ""));
        return pinned;
    }

    // ---------------------------------------------------------------- R.txt
    /** key "type name" -> {javaType, value} */
    static Map<String, String[]> readRTxt(String txt) {
        // Keeps file order, which step 5 relies on when writing R.txt back.
        Map<String, String[]> r = new LinkedHashMap<>();
        for (String line : txt.split("\n")) {
            line = line.trim();
            if (line.isEmpty()) continue;
            // Splits into at most four parts, java type, resource type, name and value, so an
            // int[] value keeps its spaces.
            String[] p = line.split(" ", 4);
            if (p.length < 4) continue;
            String v = p[3].trim();
            // "int[] styleable S { 0x7f010000, 0x7f010001 }" gives the value "0x7f010000,
            // 0x7f010001".
            if (p[0].equals("int[]")) v = v.replaceAll("^\\{\\s*|\\s*\\}$", "");
            r.put(p[1] + " " + p[2], new String[]{p[0], v});
        }
        return r;
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts children before their parents, so each directory is empty when it
            // is deleted.
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }
}

/** Swaps two type ids of the app package (0x7f) in a compiled resource apk: resources.arsc and binary XML files. */
class ResBinary {
    /**
     * Shared by swap: a and b are the type ids to exchange and must be set, as swapIds and
     * swapTypesInApk do, before any swap; changed counts rewritten words.
     */
    static int a, b;
    static int changed;

    static int swap(int id) {
        // Only ids of package 0x7f change; with a=1 and b=4, 0x7f010005 becomes 0x7f040005, while
        // a framework id such as 0x01010000 stays.
        if ((id >>> 24) != 0x7f) return id;
        int t = (id >> 16) & 0xff;
        if (t == a) return (id & 0xff00ffff) | (b << 16);
        if (t == b) return (id & 0xff00ffff) | (a << 16);
        return id;
    }

    static String swapIds(String v, int x, int y) {
        a = x; b = y;
        Matcher m = Pattern.compile("0x[0-9a-fA-F]{8}").matcher(v);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, String.format("0x%08x", swap((int) Long.parseLong(m.group().substring(2), 16))));
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * All multi-byte fields are little-endian.
     */
    static int u16(byte[] d, int o) { return (d[o] & 0xff) | (d[o + 1] & 0xff) << 8; }
    static int u32(byte[] d, int o) { return (d[o] & 0xff) | (d[o + 1] & 0xff) << 8 | (d[o + 2] & 0xff) << 16 | (d[o + 3] & 0xff) << 24; }
    static void put32(byte[] d, int o, int v) { d[o] = (byte) v; d[o + 1] = (byte) (v >> 8); d[o + 2] = (byte) (v >> 16); d[o + 3] = (byte) (v >> 24); }

    static void swapAt(byte[] d, int o) {
        int v = u32(d, o), w = swap(v);
        // Counts only words that actually changed.
        if (v != w) { put32(d, o, w); changed++; }
    }

    /** Res_value at o: size(2) res0(1) dataType(1) data(4) */
    static void value(byte[] d, int o) {
        int type = d[o + 3] & 0xff;
        // Only values of these four data types have their data word passed through swap.
        if (type == 0x01 || type == 0x02 || type == 0x07 || type == 0x08) swapAt(d, o + 4);
    }

    /**
     * Rewrites every apk entry into a .tmp sibling and then replaces the apk; entry sizes never
     * change, since all edits overwrite bytes in place.
     */
    static int[] swapTypesInApk(Path apk, int x, int y) throws IOException {
        a = x; b = y; changed = 0;
        int xmlFiles = 0;
        Path tmp = apk.resolveSibling(apk.getFileName() + ".tmp");
        try (ZipFile in = new ZipFile(apk.toFile()); ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(tmp))) {
            for (ZipEntry e : Collections.list(in.entries())) {
                byte[] d = in.getInputStream(e).readAllBytes();
                if (e.getName().equals("resources.arsc")) table(d);
                else if (e.getName().endsWith(".xml") && d.length >= 8 && u16(d, 0) == 0x0003) { xml(d); xmlFiles++; }
                ZipEntry n = new ZipEntry(e.getName());
                // ZipOutputStream needs size, compressed size and CRC up front for STORED entries,
                // so they are computed from the new bytes; deflated entries get theirs from the
                // stream.
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(d);
                    n.setMethod(ZipEntry.STORED);
                    n.setSize(d.length);
                    n.setCompressedSize(d.length);
                    n.setCrc(crc.getValue());
                }
                out.putNextEntry(n);
                out.write(d);
                out.closeEntry();
            }
        }
        // The move runs after the try block closed both zips, so the apk is replaced only by a
        // finished file.
        Files.move(tmp, apk, StandardCopyOption.REPLACE_EXISTING);
        return new int[]{xmlFiles, changed};
    }

    static void table(byte[] d) {
        if (u16(d, 0) != 0x0002) throw new IllegalStateException("not a resource table");
        // Chunks start after the header size at offset 2 and run to the total size at offset 4;
        // each is skipped by its own size.
        int pos = u16(d, 2), end = u32(d, 4);
        while (pos < end) {
            int type = u16(d, pos), size = u32(d, pos + 4);
            if (type == 0x0200) pkg(d, pos, size);
            pos += size;
        }
    }

    static void pkg(byte[] d, int p, int size) {
        int id = u32(d, p + 8);
        // Other packages are left untouched.
        if (id != 0x7f) return;
        int headerSize = u16(d, p + 2);
        // type names: type id N is string N-1 of the type string pool: swap the two string offsets
        int ts = p + u32(d, p + 8 + 4 + 256);
        if (u16(d, ts) != 0x0001) throw new IllegalStateException("type string pool not found");
        // The offset array starts right after the pool header, whose size is at offset 2.
        int count = u32(d, ts + 8), flags = u32(d, ts + 16), offs = ts + u16(d, ts + 2);
        // Type id n uses string n-1, so both ids must lie within count.
        if (Math.max(a, b) > count) throw new IllegalStateException("type id beyond type string pool");
        // With a=1 and b=4 the offsets of strings 0 and 3 trade places, so each id takes the
        // other's name.
        int oa = u32(d, offs + 4 * (a - 1)), ob = u32(d, offs + 4 * (b - 1));
        put32(d, offs + 4 * (a - 1), ob);
        put32(d, offs + 4 * (b - 1), oa);
        put32(d, ts + 16, flags & ~1); // not sorted any more
        // The inner chunks follow the package header and are walked by their own sizes up to the
        // package end.
        int pos = p + headerSize, end = p + size;
        while (pos < end) {
            int type = u16(d, pos), hs = u16(d, pos + 2), sz = u32(d, pos + 4);
            if (type == 0x0202 || type == 0x0201) { // typeSpec / type: id byte at +8
                int t = d[pos + 8] & 0xff;
                if (t == a) d[pos + 8] = (byte) b;
                else if (t == b) d[pos + 8] = (byte) a;
            }
            if (type == 0x0201) {
                int tflags = d[pos + 9] & 0xff;
                // Only dense type chunks with 32-bit entry offsets are handled.
                if (tflags != 0) throw new IllegalStateException("sparse/offset16 type chunk not supported (aapt1 does not write them)");
                // The offset table follows the chunk header, and entry offsets count from
                // entriesStart.
                int entryCount = u32(d, pos + 12), entriesStart = u32(d, pos + 16);
                for (int i = 0; i < entryCount; i++) {
                    int off = u32(d, pos + hs + 4 * i);
                    // An offset of -1 means this configuration has no entry at that index.
                    if (off == -1) continue;
                    int e = pos + entriesStart + off;
                    int esize = u16(d, e), eflags = u16(d, e + 2);
                    if ((eflags & 0x0001) != 0) { // complex: parent, count, then ResTable_map[count]
                        // The parent reference sits at +8 and the map count at +12; each map item
                        // is 12 bytes, starting right after the entry header.
                        swapAt(d, e + 8);
                        int n = u32(d, e + 12);
                        int mp = e + esize;
                        for (int k = 0; k < n; k++, mp += 12) {
                            swapAt(d, mp);       // name (attr id)
                            value(d, mp + 4);    // value
                        }
                    } else {
                        // A simple entry's value follows its header directly.
                        value(d, e + esize);
                    }
                }
            }
            pos += sz;
        }
    }

    static void xml(byte[] d) {
        // Chunks are walked as in table, from the header size to the file's total size.
        int pos = u16(d, 2), end = u32(d, 4);
        while (pos < end) {
            int type = u16(d, pos), hs = u16(d, pos + 2), sz = u32(d, pos + 4);
            if (type == 0x0180) { // resource map: attribute ids
                // Every word of the resource map is an attribute id and may be swapped.
                for (int o = pos + hs; o < pos + sz; o += 4) swapAt(d, o);
            } else if (type == 0x0102) { // start element
                int ext = pos + hs;
                // Start, record size and count of the attributes come from the element extension;
                // each record's typed value sits at +12.
                int attrStart = u16(d, ext + 8), attrSize = u16(d, ext + 10), attrCount = u16(d, ext + 12);
                for (int i = 0; i < attrCount; i++) value(d, ext + attrStart + i * attrSize + 12);
            } else if (type == 0x0104) { // CDATA
                // The typed value follows a 4-byte field after the chunk header.
                value(d, pos + hs + 4);
            }
            pos += sz;
        }
    }
}
