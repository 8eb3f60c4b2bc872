#!/bin/bash
# classpath.sh: writes target/dev-classpath.txt (the app's compile and test class path) for check.sh, kc.sh and
# runtest.sh. Run once after `mvn -B test` has built android-deps (or after a dependency changes).
TOP=$(cd "$(dirname "$0")/../.." && pwd)
cd "$TOP" && mkdir -p target && mvn -B -q -pl android-deps,app process-classes dependency:build-classpath \
  -Dmdep.includeScope=test -Dmdep.outputFile="$TOP/target/app-cp.txt" >/dev/null || exit 1
cp target/app-cp.txt target/dev-classpath.txt && echo "target/dev-classpath.txt written"
