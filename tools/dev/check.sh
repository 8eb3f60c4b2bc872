#!/bin/bash
# check.sh [-o OUTDIR] [PATH...]
# Compiles what is in the build (src/main/java less app/excluded-sources.txt) PLUS the given PATHs
# (relative to src/main/java; files or folders) and all of stubs/src/main/java, with freshly made R classes,
# in a private folder; prints kotlinc's errors, and if kotlinc succeeds, javac's errors for the Java files.
# Extra class path (e.g. an extra library jar): XCP=/a.jar:/b.jar check.sh ...
set -u
TOP=$(cd "$(dirname "$0")/../.." && pwd)
OUT=""
if [ "${1:-}" = "-o" ]; then OUT=$2; shift 2; fi
[ -n "$OUT" ] || OUT=$(mktemp -d /tmp/check.XXXXXX)
mkdir -p $OUT
# the exclusion list minus the lines that the given paths fall under
python3 - "$TOP/app/excluded-sources.txt" "$OUT/excluded.txt" "$@" <<'PY'
import sys, fnmatch
src, dst, paths = sys.argv[1], sys.argv[2], [p.rstrip('/') for p in sys.argv[3:]]
out = []
for line in open(src):
    l = line.split('#')[0].strip()
    if l and not l.startswith('**') and l not in ('kotlin/', 'androidx/', 'com/misadex/issue_tracker/R.java'):
        ll = l.rstrip('/')
        # drop a line when a given path is that line, or lies under it, or contains it
        if any(p == ll or p.startswith(ll + '/') or ll.startswith(p + '/') for p in paths):
            # keep the parts of a folder line that are outside the given path: list siblings
            inner = [p for p in paths if p.startswith(ll + '/')]
            if inner:
                import os
                base = sys.argv[1].rsplit('/app/', 1)[0] + '/src/main/java/'
                def expand(d, keep):
                    res = []
                    for e in sorted(os.listdir(base + d)):
                        rel = d + '/' + e
                        if any(k == rel for k in keep): continue
                        if any(k.startswith(rel + '/') for k in keep):
                            res += expand(rel, keep)
                        else:
                            res.append(rel + ('/' if os.path.isdir(base + rel) else ''))
                    return res
                out += expand(ll, inner)
            continue
    out.append(line.rstrip('\n'))
open(dst, 'w').write('\n'.join(out) + '\n')
PY
java $TOP/tools/AndroidBuild.java sources $OUT/excluded.txt $OUT/src $TOP/src/main/java >/dev/null || exit 1
# R classes from the current res/ (a private copy of the resource step)
java $TOP/tools/AndroidBuild.java resources $TOP/android-deps/target/aar $TOP/src/main/res $TOP/src/main/AndroidManifest.xml \
  $OUT/android $OUT/r /usr/share/android-framework-res/framework-res.apk \
  /root/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar \
  "$(grep -oP '(?<=<android.extraRPackages>)[^<]+' $TOP/app/pom.xml)" > $OUT/res.log 2>&1 || { echo "RESOURCES FAILED:"; grep -v '^\s*at ' $OUT/res.log | tail -30; exit 1; }
rm -rf $OUT/classes
$TOP/tools/dev/kc.sh $OUT/classes $OUT/src $TOP/stubs/src/main/java $OUT/r > $OUT/kotlinc.log 2>&1
krc=$?
grep -v 'warning:' $OUT/kotlinc.log | sed "s#$OUT/src/#src/main/java/#" 
if grep -q 'error:' $OUT/kotlinc.log; then echo "== kotlinc: $(grep -c 'error:' $OUT/kotlinc.log) errors (javac not run)  [out: $OUT]"; exit 1; fi
find $OUT/src $TOP/stubs/src/main/java $OUT/r -name '*.java' > $OUT/java-files.txt
javac -nowarn -encoding UTF-8 -proc:none -d $OUT/classes -cp "$OUT/classes:$(cat $TOP/target/dev-classpath.txt)${XCP:+:$XCP}" @$OUT/java-files.txt > $OUT/javac.log 2>&1
jrc=$?
sed "s#$OUT/src/#src/main/java/#" $OUT/javac.log | grep -v '^Note:' | head -400
echo "== kotlinc ok; javac rc=$jrc, $(grep -c 'error:' $OUT/javac.log) errors  [out: $OUT]"
exit $jrc
