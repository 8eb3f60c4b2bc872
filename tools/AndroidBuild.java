/*
 * Each run does one command and first deletes the output folder it owns, so a rerun starts from
 * scratch. The resources command reads the per-AAR folders that explode unpacks: their manifests,
 * res folders and R.txt files. Every aapt2 step goes through run, which aborts the command with
 * the tool's output on a nonzero exit. The manifest merger works on a DOM and shares the child and
 * children helpers at the end with the XML cleanup steps.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Build helper run by Maven (exec-maven-plugin) as a single-file Java program: `java AndroidBuild.java CMD ...`.
 *
 * explode AAR_FILES_DIR AAR_DIR CLASSES_DIR
 *     unzip every *.aar into AAR_DIR/NAME/ and merge all classes.jar + libs/*.jar into CLASSES_DIR.
 * sources [--only] LIST OUT_DIR SRC_DIR...
 *     with --only: copy just the files LIST names (the tests of what is in the build); without:
 *     copy every file of the SRC_DIRs into OUT_DIR but those that LIST names (one path, folder or glob a line,
 *     relative to a SRC_DIR; '#' starts a comment), so the compilers see only what is in the build.
 * resources AAR_DIR APP_RES APP_MANIFEST OUT_DIR GEN_JAVA_DIR FRAMEWORK_APK ANDROID_ALL_JAR EXTRA_R_PACKAGES
 *     aapt2 compile every AAR's res/ and APP_RES, merge manifests, aapt2 link them into OUT_DIR/resources.ap_
 *     against FRAMEWORK_APK (Debian's, API 29) plus a stub "android" package that declares, with their real ids
 *     (read from ANDROID_ALL_JAR's android.R classes), the framework resources newer than FRAMEWORK_APK;
 *     then write R.java for the app package and EXTRA_R_PACKAGES (colon separated; all symbols) and for every AAR's
 *     package (that AAR's symbols from its R.txt), all with the ids of the one linked table.
 */
public class AndroidBuild {
  /**
   * Attributes are matched by namespace URI, not by prefix, which only works because parse builds
   * namespace-aware documents.
   */
  static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
  static final String TOOLS_NS = "http://schemas.android.com/tools";

  /**
   * a[0] picks the command. Arguments are positional and unchecked, so a missing one fails with an
   * index error. The timing line prints only when the command returns normally.
   */
  public static void main(String[] a) throws Exception {
    long t0 = System.nanoTime();
    switch (a[0]) {
      case "sources" -> {
        // --only must come right after the command name. It moves LIST from a[1] to a[2] and
        // shifts every later argument by one.
        boolean only = a[1].equals("--only");
        int i = only ? 2 : 1;
        sources(only, Path.of(a[i]), Path.of(a[i + 1]), Arrays.stream(a, i + 2, a.length).map(Path::of).toList());
      }
      case "explode" -> explode(Path.of(a[1]), Path.of(a[2]), Path.of(a[3]));
      // EXTRA_R_PACKAGES is optional. When it is absent, the empty string splits into no extra
      // packages.
      case "resources" -> resources(Path.of(a[1]), Path.of(a[2]), Path.of(a[3]), Path.of(a[4]), Path.of(a[5]),
          Path.of(a[6]), Path.of(a[7]), a.length > 8 ? a[8] : "");
      default -> throw new IllegalArgumentException(a[0]);
    }
    System.out.printf("[AndroidBuild] %s done in %d ms%n", a[0], (System.nanoTime() - t0) / 1_000_000);
  }

  // ---------------------------------------------------------------- sources

  static void sources(boolean only, Path list, Path outDir, List<Path> srcDirs) throws IOException {
    List<PathMatcher> out = new ArrayList<>();
    for (String line : Files.readAllLines(list)) {
      // Everything from the first '#' is dropped, so a pattern cannot contain '#'. Blank lines are
      // skipped.
      String l = line.replaceFirst("#.*", "").trim();
      if (l.isEmpty()) continue;
      if (l.endsWith("/")) l = l + "**";
      out.add(FileSystems.getDefault().getPathMatcher("glob:" + l));
      if (!l.contains("*")) out.add(FileSystems.getDefault().getPathMatcher("glob:" + l + "/**"));
    }
    // Clearing the output first removes files that have since been listed or deleted.
    deleteTree(outDir);
    int kept = 0, left = 0;
    for (Path src : srcDirs) {
      if (!Files.isDirectory(src)) continue;
      try (Stream<Path> s = Files.walk(src)) {
        for (Path f : s.filter(Files::isRegularFile).toList()) {
          Path rel = src.relativize(f);
          if (out.stream().anyMatch(m -> m.matches(rel)) != only) { left++; continue; }
          Path dest = outDir.resolve(rel);
          Files.createDirectories(dest.getParent());
          // When two SRC_DIRs hold the same relative path, the later directory's file replaces the
          // earlier one.
          Files.copy(f, dest, StandardCopyOption.REPLACE_EXISTING);
          kept++;
        }
      }
    }
    System.out.printf("[AndroidBuild] %d source files in the build, %d left out by %s%n", kept, left, list);
  }

  // ---------------------------------------------------------------- explode

  static void explode(Path aarFiles, Path aarDir, Path classesDir) throws IOException {
    // AAR_DIR is wiped, but CLASSES_DIR is only created. Existing files there are overwritten
    // entry by entry, not removed.
    deleteTree(aarDir);
    Files.createDirectories(classesDir);
    List<Path> aars;
    try (Stream<Path> s = Files.list(aarFiles)) {
      // Sorting fixes the overwrite order across runs. When two AARs carry the same class, the one
      // whose file name sorts last wins.
      aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
    }
    Map<String, ByteArrayOutputStream> services = new TreeMap<>();
    int classes = 0;
    for (Path aar : aars) {
      String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
      Path dest = aarDir.resolve(name);
      unzip(Files.newInputStream(aar), dest);
      List<Path> jars = new ArrayList<>();
      if (Files.exists(dest.resolve("classes.jar"))) jars.add(dest.resolve("classes.jar"));
      if (Files.isDirectory(dest.resolve("libs"))) {
        try (Stream<Path> s = Files.list(dest.resolve("libs"))) {
          s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
        }
      }
      for (Path jar : jars) {
        try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(jar))) {
          for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            // Directory entries, the jar manifest and signature files directly under META-INF are
            // skipped. This keeps any one jar's manifest or signatures out of the merged folder.
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
            if (n.startsWith("META-INF/services/")) {   // several jars may register the same service: concatenate
              // Service files are keyed by entry path in a TreeMap. transferTo reads only the
              // current entry. The added newline keeps a file without a trailing newline from
              // joining its last line to the next jar's first.
              ByteArrayOutputStream b = services.computeIfAbsent(n, k -> new ByteArrayOutputStream());
              zin.transferTo(b);
              b.write('\n');
              continue;
            }
            // safeResolve rejects an entry whose path would leave CLASSES_DIR.
            Path out = safeResolve(classesDir, n);
            Files.createDirectories(out.getParent());
            Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
            if (n.endsWith(".class")) classes++;
          }
        }
      }
    }
    // Service files are written only after every jar is read, because writing them per jar would
    // drop earlier jars' lines.
    for (var e : services.entrySet()) {
      Path out = classesDir.resolve(e.getKey());
      Files.createDirectories(out.getParent());
      Files.write(out, e.getValue().toByteArray());
    }
    System.out.printf("[AndroidBuild] %d AARs unpacked into %s, %d classes merged into %s%n", aars.size(), aarDir, classes, classesDir);
  }

  /**
   * Closing the ZipInputStream also closes the caller's stream. Files.copy reads only up to the
   * end of the current entry, so each entry lands in its own file.
   */
  static void unzip(InputStream in, Path dest) throws IOException {
    try (ZipInputStream zin = new ZipInputStream(in)) {
      for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
        Path out = safeResolve(dest, e.getName());
        if (e.isDirectory()) { Files.createDirectories(out); continue; }
        Files.createDirectories(out.getParent());
        Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  /**
   * normalize folds "..", so "a/../../x" lands outside dir and fails the check. Path.startsWith
   * compares whole name elements, so /out2/x is not taken as inside /out.
   */
  static Path safeResolve(Path dir, String entry) {
    Path p = dir.resolve(entry).normalize();
    if (!p.startsWith(dir.normalize())) throw new IllegalStateException("bad zip entry " + entry);
    return p;
  }

  /**
   * A missing path is a no-op. Reverse order puts every path after its children, so each directory
   * is already empty when it is deleted.
   */
  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      for (Path q : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(q);
    }
  }

  // ---------------------------------------------------------------- resources

  record Lib(String name, Path dir, String pkg, boolean hasRes, boolean hasSymbols) {}

  static void resources(Path aarDir, Path appRes, Path appManifest, Path outDir, Path genJava, Path frameworkApk,
      Path androidAllJar, String extraPackages) throws Exception {
    // The aapt2 executable comes from -Daapt2. Without that property it is looked up on PATH.
    String aapt2 = System.getProperty("aapt2", "aapt2");
    // This check runs before any output is deleted, so a missing framework leaves the earlier
    // results in place.
    if (!Files.isRegularFile(frameworkApk))
      throw new IOException(frameworkApk + " missing (Debian: apt-get install -y aapt android-framework-res)");
    deleteTree(outDir);
    deleteTree(genJava);
    Path compiled = outDir.resolve("compiled");
    Files.createDirectories(compiled);
    Files.createDirectories(genJava);

    List<Lib> libs = new ArrayList<>();
    try (Stream<Path> s = Files.list(aarDir)) {
      for (Path d : s.filter(Files::isDirectory).sorted().toList()) {
        Path m = d.resolve("AndroidManifest.xml");
        // getAttribute gives "" both when the package attribute is absent and when there is no
        // manifest. Libraries with an empty package get no R class.
        String pkg = Files.exists(m) ? parse(m).getDocumentElement().getAttribute("package") : "";
        Path res = d.resolve("res");
        // A res folder with no regular file in it anywhere counts as no resources, and that
        // library is not compiled.
        boolean hasRes = Files.isDirectory(res) && hasFiles(res);
        Path rtxt = d.resolve("R.txt");
        // An empty R.txt counts as no symbols.
        boolean hasSymbols = Files.exists(rtxt) && Files.size(rtxt) > 0;
        libs.add(new Lib(d.getFileName().toString(), d, pkg, hasRes, hasSymbols));
      }
    }

    // 1. aapt2 compile, one zip of .flat files per library and one for the app, in parallel
    ExecutorService pool = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()), r -> {
      Thread t = new Thread(r);
      t.setDaemon(true); // a failed step must not leave the JVM (and Maven) waiting
      return t;
    });
    // overlays is filled in AAR-folder order, followed by the app. That order becomes the -R order
    // for link.
    List<Future<?>> jobs = new ArrayList<>();
    List<Path> overlays = new ArrayList<>();
    for (Lib lib : libs) {
      if (!lib.hasRes) continue;
      Path out = compiled.resolve(lib.name + ".zip");
      overlays.add(out);
      // Each compile writes one zip of .flat files named after the library folder. The lambda is a
      // Callable because run returns Void.
      jobs.add(pool.submit(() -> run(aapt2, "compile", "--dir", lib.dir.resolve("res").toString(), "-o", out.toString())));
    }
    Path appFlat = compiled.resolve("app.zip");
    boolean appHasRes = Files.isDirectory(appRes) && hasFiles(appRes);
    if (appHasRes) {
      jobs.add(pool.submit(() -> run(aapt2, "compile", "--dir", appRes.toString(), "-o", appFlat.toString())));
      overlays.add(appFlat); // last = highest priority
    }
    // The framework stub needs only FRAMEWORK_APK and android-all, so it is built alongside the
    // compiles.
    Future<Path> stub = pool.submit(() -> frameworkStub(aapt2, frameworkApk, androidAllJar, outDir.resolve("framework-stub")));
    // get() rethrows a failed compile as an ExecutionException, so link never runs on partial
    // output. The daemon threads let the JVM exit without waiting for tasks still queued.
    for (Future<?> f : jobs) f.get();
    Path stubApk = stub.get();
    pool.shutdown();

    // 2. merge manifests
    Path merged = outDir.resolve("AndroidManifest.xml");
    // The app manifest's package attribute becomes the first R package.
    String appPkg = mergeManifests(appManifest, libs, merged);

    // 3. aapt2 link: one resource table (package 0x7f) for the app and every library
    Path rtxt = outDir.resolve("R.txt");
    // Framework symbols resolve from either include: the real API-29 table or the stub holding
    // newer ids. All resources enter as overlays, so --auto-add-overlay is needed for them to
    // define new entries. The text symbols file feeds step 4.
    List<String> cmd = new ArrayList<>(List.of(aapt2, "link",
        "-o", outDir.resolve("resources.ap_").toString(),
        "-I", frameworkApk.toString(),
        "-I", stubApk.toString(),
        "--manifest", merged.toString(),
        "--output-text-symbols", rtxt.toString(),
        "--auto-add-overlay",
        "--warn-manifest-validation",   // Debian's aapt2 predates <queries>: it warns and keeps it
        "--no-version-vectors"));
    Path assets = appRes.getParent().resolve("assets");   // src/main/assets, packaged for Robolectric
    if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
    // aapt2 applies -R overlays in order, with later ones overriding earlier ones. So the app,
    // added last, wins over every library, and a later library folder wins over an earlier one.
    for (Path o : overlays) { cmd.add("-R"); cmd.add(o.toString()); }
    run(cmd.toArray(String[]::new));

    // 4. R classes: app package and extra app packages get every symbol; each library package only its own
    List<String> all = Files.readAllLines(rtxt);
    Set<String> appPkgs = new TreeSet<>();
    appPkgs.add(appPkg);
    // The list splits on colons, commas and whitespace, so "a.b: c.d" gives a.b and c.d. Blank
    // tokens, such as the empty string or a leading separator, are skipped. The TreeSet drops
    // duplicates, including a repeat of the app package.
    for (String p : extraPackages.split("[:,\\s]+")) if (!p.isBlank()) appPkgs.add(p.trim());
    // A null keep set means every symbol of the linked table.
    for (String p : appPkgs) writeR(genJava, p, all, null);
    Map<String, Set<String>> libSymbols = new TreeMap<>();
    for (Lib lib : libs) {
      // Packages that already got all symbols are skipped. Several AARs sharing one package add
      // their keys to one set, which yields one R.java for that package.
      if (!lib.hasSymbols || lib.pkg.isEmpty() || appPkgs.contains(lib.pkg)) continue;
      Set<String> keys = libSymbols.computeIfAbsent(lib.pkg, k -> new HashSet<>());
      for (String line : Files.readAllLines(lib.dir.resolve("R.txt"))) {
        // "int string app_name 0x7f0e0001" gives the key "string app_name". Only names are taken
        // from a library's R.txt. Values come from the linked table, so every R class carries the
        // same ids.
        String[] f = line.split(" ", 4);
        if (f.length >= 3) keys.add(f[1] + " " + f[2]);
      }
    }
    for (var e : libSymbols.entrySet()) writeR(genJava, e.getKey(), all, e.getValue());
    System.out.printf("[AndroidBuild] linked %d resource sets (%d symbols); R for %s and %d library packages%n",
        overlays.size(), all.size(), appPkgs, libSymbols.size());
  }

  /** R.java from aapt2's R.txt lines ("int type name 0x7f..", "int[] styleable Name { .. }"), only `keep` if given. */
  static void writeR(Path genJava, String pkg, List<String> rtxt, Set<String> keep) throws IOException {
    // The TreeMap writes the inner classes sorted by resource type.
    Map<String, StringBuilder> types = new TreeMap<>();
    for (String line : rtxt) {
      String[] f = line.split(" ", 4);
      // Limiting the split to four keeps a styleable's "{ 0x.., 0x.. }" whole in f[3]. Shorter
      // lines carry no value and are skipped.
      if (f.length < 4) continue;
      if (keep != null && !keep.contains(f[1] + " " + f[2])) continue;
      StringBuilder b = types.computeIfAbsent(f[1], k -> new StringBuilder());
      // "int[] styleable Foo { 0x7f040001 }" becomes "public static final int[] Foo = { 0x7f040001
      // };". The braces already form a valid Java array initializer.
      if (f[0].equals("int[]")) b.append("    public static final int[] ").append(f[2]).append(" = ").append(f[3]).append(";\n");
      else b.append("    public static final int ").append(f[2]).append(" = ").append(f[3]).append(";\n");
    }
    StringBuilder out = new StringBuilder("/* generated by AndroidBuild.java from aapt2's R.txt */\npackage ")
        .append(pkg).append(";\n\npublic final class R {\n  private R() {}\n");
    for (var e : types.entrySet()) {
      out.append("  public static final class ").append(e.getKey()).append(" {\n    private ").append(e.getKey())
          .append("() {}\n").append(e.getValue()).append("  }\n");
    }
    out.append("}\n");
    // Package com.x.y gives genJava/com/x/y/R.java.
    Path file = genJava.resolve(pkg.replace('.', '/')).resolve("R.java");
    Files.createDirectories(file.getParent());
    Files.writeString(file, out);
  }

  // ---------------------------------------------------------------- framework stub

  static final Set<String> STUB_TYPES = Set.of("attr", "color", "dimen", "drawable", "id", "integer", "string",
      "style", "bool", "array", "fraction", "plurals");

  /** An apk of package "android" (id 0x01) with every value resource that android-all's android.R names but
   * FRAMEWORK_APK lacks, at android-all's ids, so aapt2 can link libraries that use newer framework symbols
   * (androidx.core uses android:attr/lStar, API 31). Only the ids matter: at run time Robolectric uses the real
   * framework resources of the SDK it runs. */
  static Path frameworkStub(String aapt2, Path frameworkApk, Path androidAllJar, Path dir) throws Exception {
    Files.createDirectories(dir.resolve("res/values"));
    // Error output is merged into the same stream and read to the end before waitFor. This way the
    // child never blocks on a full pipe.
    Process p = new ProcessBuilder(aapt2, "dump", "resources", frameworkApk.toString()).redirectErrorStream(true).start();
    Set<String> have = new HashSet<>();
    // This matches dump lines such as "resource 0x01...... attr/name", keeping only package 0x01
    // ids. Dots in dumped names become underscores, so they compare with android.R field names
    // such as Theme_Material.
    java.util.regex.Pattern re = java.util.regex.Pattern.compile("^\\s*resource 0x01[0-9a-f]{6} ([a-z]+)/(\\S+)");
    try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
      for (String line; (line = r.readLine()) != null; ) {
        var m = re.matcher(line);
        if (m.find()) have.add(m.group(1) + "/" + m.group(2).replace('.', '_'));
      }
    }
    // The dump fails when aapt2 exits nonzero or when no resource line matched at all.
    if (p.waitFor() != 0 || have.isEmpty()) throw new IOException("aapt2 dump resources " + frameworkApk + " failed");
    StringBuilder defs = new StringBuilder(), pub = new StringBuilder();
    int n = 0;
    // The null parent loader makes android.R come only from the android-all jar. Passing false to
    // forName skips static initialisation.
    try (var cl = new java.net.URLClassLoader(new java.net.URL[] {androidAllJar.toUri().toURL()}, null)) {
      for (String type : new TreeSet<>(STUB_TYPES)) {
        Class<?> c;
        try { c = Class.forName("android.R$" + type, false, cl); } catch (ClassNotFoundException e) { continue; }
        Map<Integer, Integer> typeIds = new HashMap<>();   // a type may span several type ids (0x01b7.. for attr)
        // Bits 16 to 23 of an id hold its type byte. Each field's type byte is counted, and the
        // most common one becomes mainTypeId. orElse(0) applies only to a class with no int
        // fields, which then adds nothing.
        for (var f : c.getFields()) if (f.getType() == int.class) typeIds.merge((f.getInt(null) >> 16) & 0xff, 1, Integer::sum);
        int mainTypeId = typeIds.entrySet().stream().max(Map.Entry.comparingByValue()).map(Map.Entry::getKey).orElse(0);
        for (var f : c.getFields()) {
          // int[] styleable fields and names the framework APK already defines are skipped.
          if (f.getType() != int.class || have.contains(type + "/" + f.getName())) continue;
          int id = f.getInt(null);
          // An id must be in package 0x01 and carry the main type byte. Fields with a minority
          // type byte are left out.
          if ((id >>> 24) != 0x01 || ((id >> 16) & 0xff) != mainTypeId) continue;
          // android.R writes style dots as underscores, so Theme_DeviceDefault is turned back into
          // Theme.DeviceDefault.
          String name = type.equals("style") ? f.getName().replace('_', '.') : f.getName();
          defs.append("  ").append(switch (type) {
            // The attr is declared with every common format, so any value a library gives it
            // passes link.
            case "attr" -> "<attr name=\"" + name + "\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>";
            case "color" -> "<color name=\"" + name + "\">#00000000</color>";
            case "dimen" -> "<dimen name=\"" + name + "\">0dp</dimen>";
            case "drawable" -> "<drawable name=\"" + name + "\">#00000000</drawable>";
            case "id" -> "<item type=\"id\" name=\"" + name + "\"/>";
            case "integer" -> "<integer name=\"" + name + "\">0</integer>";
            case "string" -> "<string name=\"" + name + "\">stub</string>";
            case "style" -> "<style name=\"" + name + "\" parent=\"\"/>";
            case "bool" -> "<bool name=\"" + name + "\">false</bool>";
            case "array" -> "<array name=\"" + name + "\"/>";
            case "fraction" -> "<fraction name=\"" + name + "\">0%</fraction>";
            case "plurals" -> "<plurals name=\"" + name + "\"><item quantity=\"other\">stub</item></plurals>";
            default -> throw new IllegalStateException(type);
          }).append('\n');
          // A public entry pins each name to android-all's id. The format writes eight hex digits.
          pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, name, id));
          n++;
        }
      }
    }
    Files.writeString(dir.resolve("res/values/values.xml"), "<resources>\n" + defs + pub + "</resources>\n");
    // link -x builds this table with package id 0x01, as the framework uses. The package must be
    // "android" so that android: references resolve to it.
    Files.writeString(dir.resolve("AndroidManifest.xml"),
        "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
    run(aapt2, "compile", "--dir", dir.resolve("res").toString(), "-o", dir.resolve("res.zip").toString());
    Path apk = dir.resolve("framework-stub.apk");
    run(aapt2, "link", "-x", "-o", apk.toString(), "--manifest", dir.resolve("AndroidManifest.xml").toString(),
        dir.resolve("res.zip").toString());
    System.out.printf("[AndroidBuild] framework stub: %d resources newer than %s%n", n, frameworkApk.getFileName());
    return apk;
  }

  /**
   * This walks the whole tree but stops at the first regular file found.
   */
  static boolean hasFiles(Path dir) throws IOException {
    try (Stream<Path> s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
  }

  /**
   * run returns Void so it can serve as a Callable body for pool.submit, which allows its checked
   * exceptions.
   */
  static Void run(String... cmd) throws IOException, InterruptedException {
    Process p;
    try {
      p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    } catch (IOException e) {
      // Only a start failure, usually a missing executable, gets the install hint.
      throw new IOException("cannot run " + cmd[0] + " (Debian: apt-get install -y aapt android-framework-res)", e);
    }
    // Output is read completely before waitFor, so the child cannot stall on a full pipe.
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    int rc = p.waitFor();
    if (rc != 0) throw new IOException("failed (" + rc + "): " + String.join(" ", cmd) + "\n" + out);
    // On success the output is echoed only if it is non-blank. On failure it travels in the
    // exception message.
    if (!out.isBlank()) System.out.print(out);
    return null;
  }

  // ---------------------------------------------------------------- manifests

  static Document parse(Path p) throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    // Without namespace awareness, getAttributeNS would find no android: or tools: attributes.
    f.setNamespaceAware(true);
    return f.newDocumentBuilder().parse(p.toFile());
  }

  /** Minimal merger: library <uses-permission>/<queries>/... and <application> children are appended when the app
   * does not already declare that tag + android:name; ${applicationId} is replaced; ".Foo" names get the lib package;
   * tools:* attributes are dropped and elements with tools:node="remove" in the app remove the library's element. */
  static String mergeManifests(Path appManifest, List<Lib> libs, Path out) throws Exception {
    Document app = parse(appManifest);
    Element root = app.getDocumentElement();
    String appPkg = root.getAttribute("package");
    Element application = child(root, "application");
    // An application element is created when missing, so library components always have a parent.
    if (application == null) { application = app.createElement("application"); root.appendChild(application); }

    // Keys have the form "tag|android:name", for example
    // "uses-permission|android.permission.INTERNET". Only direct children of manifest and
    // application are scanned.
    Set<String> removed = new HashSet<>();
    Set<String> present = new HashSet<>();
    for (Element parent : List.of(root, application)) {
      for (Element e : children(parent)) {
        String key = e.getTagName() + "|" + e.getAttributeNS(ANDROID_NS, "name");
        // Removing while looping works because children returns a copied list.
        if ("remove".equals(e.getAttributeNS(TOOLS_NS, "node"))) { removed.add(key); parent.removeChild(e); }
        else present.add(key);
      }
    }
    // Libraries are taken in folder order. The first one to declare a name adds the element, and
    // later ones only merge children into it.
    for (Lib lib : libs) {
      Path m = lib.dir.resolve("AndroidManifest.xml");
      if (!Files.exists(m)) continue;
      Element lroot = parse(m).getDocumentElement();
      for (Element e : children(lroot)) {
        String tag = e.getTagName();
        // Library uses-sdk elements are skipped, so only the app's own one remains.
        if (tag.equals("uses-sdk")) continue;
        if (tag.equals("application")) {
          for (Element c : children(e)) importInto(app, application, c, lib.pkg, appPkg, present, removed);
        } else {
          importInto(app, root, e, lib.pkg, appPkg, present, removed);
        }
      }
    }
    // This runs after the import, so tools attributes on library elements go too. Dropping blank
    // text lets the indenting transformer lay out the output afresh.
    stripTools(root);
    stripBlankText(root);
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.INDENT, "yes");
    t.transform(new DOMSource(app), new StreamResult(out.toFile()));
    return appPkg;
  }

  static void importInto(Document app, Element parent, Element e, String libPkg, String appPkg, Set<String> present,
      Set<String> removed) {
    String name = e.getAttributeNS(ANDROID_NS, "name");
    // In library com.lib, ".Foo" becomes com.lib.Foo. A name without a leading dot is kept as it
    // is.
    if (name.startsWith(".")) name = libPkg + name;
    String key = e.getTagName() + "|" + name;
    // An element without android:name is never removed or deduplicated, so each library's queries
    // element is appended. Removal matches the resolved name, so a tools:node="remove" in the app
    // must give the full name.
    if (!name.isEmpty() && removed.contains(key)) return;
    if (!name.isEmpty() && present.contains(key)) {
      // same component from several libraries (androidx.startup's InitializationProvider): merge its children
      for (Element existing : children(parent)) {
        if (!existing.getTagName().equals(e.getTagName()) || !name.equals(existing.getAttributeNS(ANDROID_NS, "name"))) continue;
        Set<String> have = new HashSet<>();
        for (Element c : children(existing)) have.add(c.getTagName() + "|" + c.getAttributeNS(ANDROID_NS, "name"));
        for (Element c : children(e)) {
          // Children are added when their tag|name is new, and nameless children are always added.
          // Example: two libraries each put meta-data under the same provider. A distinct name is
          // appended, while a repeated one is dropped.
          if (have.add(c.getTagName() + "|" + c.getAttributeNS(ANDROID_NS, "name")) || c.getAttributeNS(ANDROID_NS, "name").isEmpty()) {
            Element copy = (Element) app.importNode(c, true);
            replacePlaceholders(copy, appPkg);
            existing.appendChild(copy);
          }
        }
      }
      return;
    }
    // Recording the key makes a later library with the same component merge into this copy.
    present.add(key);
    Element copy = (Element) app.importNode(e, true);
    // The copy carries the resolved full name, not the relative one.
    if (!name.isEmpty()) copy.setAttributeNS(ANDROID_NS, "android:name", name);
    replacePlaceholders(copy, appPkg);
    parent.appendChild(copy);
  }

  /**
   * With app package com.app, "${applicationId}.provider" becomes com.app.provider. All attributes
   * of the element and its child elements are rewritten, but text content is not.
   */
  static void replacePlaceholders(Element e, String appPkg) {
    NamedNodeMap attrs = e.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++) {
      Attr at = (Attr) attrs.item(i);
      if (at.getValue().contains("${applicationId}")) at.setValue(at.getValue().replace("${applicationId}", appPkg));
    }
    for (Element c : children(e)) replacePlaceholders(c, appPkg);
  }

  static void stripTools(Element e) {
    NamedNodeMap attrs = e.getAttributes();
    // The loop runs backwards because the NamedNodeMap is live. Removing while counting upward
    // would skip the attribute after each one removed.
    for (int i = attrs.getLength() - 1; i >= 0; i--) {
      Attr at = (Attr) attrs.item(i);
      // The xmlns:tools declaration sits in the XMLNS namespace, not TOOLS_NS, so it is matched by
      // its name.
      if (TOOLS_NS.equals(at.getNamespaceURI()) || (at.getName().equals("xmlns:tools"))) e.removeAttributeNode(at);
    }
    for (Element c : children(e)) stripTools(c);
  }

  static void stripBlankText(Node n) {
    for (Node c = n.getFirstChild(); c != null; ) {
      // next is saved first because a removed node's sibling link is cleared.
      Node next = c.getNextSibling();
      if (c.getNodeType() == Node.TEXT_NODE && c.getNodeValue().isBlank()) n.removeChild(c);
      else stripBlankText(c);
      c = next;
    }
  }

  /**
   * This returns the first direct child element with the tag, or null.
   */
  static Element child(Element e, String tag) {
    for (Element c : children(e)) if (c.getTagName().equals(tag)) return c;
    return null;
  }

  /**
   * The list is a snapshot of direct child elements only, so callers can change the tree while
   * looping over it.
   */
  static List<Element> children(Element e) {
    List<Element> l = new ArrayList<>();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element el) l.add(el);
    return l;
  }
}
