#!/bin/bash
# runtest.sh OUTDIR TESTFILE... : after a passing `check.sh -o OUTDIR ...`, compiles the given test sources
# (src/test/kotlin or src/test/java files) against OUTDIR's classes and runs them with JUnit under Robolectric,
# with OUTDIR's resources. Example: runtest.sh /tmp/chk-me src/test/kotlin/com/x/FooTest.kt
set -u
OUT=$1; shift
TOP=$(cd "$(dirname "$0")/../.." && pwd)
TC=$OUT/test-classes; rm -rf $TC; mkdir -p $TC/com/android/tools
CP="$OUT/classes:$(cat $TOP/target/dev-classpath.txt)${XCP:+:$XCP}"
kt=(); jv=()
for f in "$@"; do case $f in *.kt) kt+=("$TOP/$f");; *.java) jv+=("$TOP/$f");; esac; done
if [ ${#kt[@]} -gt 0 ]; then
  XCP="$OUT/classes${XCP:+:$XCP}" $TOP/tools/dev/kc.sh $TC "${kt[@]}" "${jv[@]}" | grep -v warning: ; 
fi
if [ ${#jv[@]} -gt 0 ]; then javac -nowarn -encoding UTF-8 -d $TC -cp "$TC:$CP" "${jv[@]}" || exit 1; fi
cp $TOP/src/test/resources/robolectric.properties $TC/
cat > $TC/com/android/tools/test_config.properties <<P
android_merged_manifest=$OUT/android/AndroidManifest.xml
android_resource_apk=$OUT/android/resources.ap_
android_custom_package=com.misadex.ipspace
android_merged_assets=$TOP/src/main/assets
P
[ -d $TOP/src/test/resources ] && (cd $TOP/src/test/resources && find . -type f ! -name test_config.properties ! -name robolectric.properties -exec cp --parents {} $TC/ \;)
classes=$(cd $TC && find . -name '*Test.class' ! -name '*$*' | sed 's#^\./##; s#\.class$##; s#/#.#g')
[ -n "$classes" ] || { echo "no test classes compiled"; exit 1; }
java -Xmx4g -Drobolectric.usePreinstrumentedJars=false -cp "$TC:$CP" org.junit.runner.JUnitCore $classes 2>&1 | grep -vE '^\s+at (org\.junit|org\.robolectric|java\.|jdk\.|sun\.)' | tail -80
