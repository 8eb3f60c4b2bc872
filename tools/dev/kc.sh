#!/bin/bash
# usage: kc.sh OUTDIR SRC... : the Kotlin compiler (with the Compose plugin) over the given sources with the app's classpath (+ extra CP in $XCP)
TOP=$(cd "$(dirname "$0")/../.." && pwd)
out=$1; shift
K=/root/.m2/repository/org/jetbrains/kotlin
V=2.2.21
KCP=$K/kotlin-compiler-embeddable/$V/kotlin-compiler-embeddable-$V.jar:$K/kotlin-stdlib/$V/kotlin-stdlib-$V.jar:$K/kotlin-script-runtime/$V/kotlin-script-runtime-$V.jar:$K/kotlin-reflect/$V/kotlin-reflect-$V.jar:$K/kotlin-daemon-embeddable/$V/kotlin-daemon-embeddable-$V.jar:$(ls /root/.m2/repository/org/jetbrains/intellij/deps/trove4j/*/trove4j-*.jar 2>/dev/null | head -1):$(ls /root/.m2/repository/org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm/1.8.1/*.jar 2>/dev/null| head -1):$(ls /root/.m2/repository/org/jetbrains/annotations/13.0/*.jar | head -1)
CP=$(cat "$TOP/target/dev-classpath.txt")${XCP:+:$XCP}
mkdir -p $out
java -Xmx6g -cp $KCP org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect -jvm-target 17 -nowarn \
  -Xplugin=$K/kotlin-compose-compiler-plugin-embeddable/$V/kotlin-compose-compiler-plugin-embeddable-$V.jar \
  -cp "$CP" -d $out "$@" 2>&1
