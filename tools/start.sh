#!/bin/bash
# The start (README): the app's server stand-in on a free loopback port, then the app under Robolectric,
# pointed at the server by the setting ipspace.server. Usage: tools/start.sh [--agree] [COMPONENT] (e.g. .SomeActivity);
# --agree (or START_AGREE=1) clicks the consent dialog's agree button.
cd "$(dirname "$0")/.." || exit 1
[ "${1:-}" = --agree ] && { START_AGREE=1; shift; }
# the server's files (FILES_DIR): SERVER_FILES, else app/target/server-files, made anew by each start (its sample role
# names this start's server address)
[ -n "${SERVER_FILES:-}" ] || rm -rf app/target/server-files
files=$(mkdir -p "${SERVER_FILES:-app/target/server-files}" && cd "${SERVER_FILES:-app/target/server-files}" && pwd)
mkdir -p app/target
java stubs/server/Server.java 0 "$files" > app/target/server.log 2>&1 &
pid=$!
trap 'kill $pid 2>/dev/null' EXIT
for _ in $(seq 100); do grep -q '^server: ' app/target/server.log && break; sleep 0.2; done
url=$(sed -n 's/^server: \([^ ]*\).*/\1/p' app/target/server.log)
[ -n "$url" ] || { echo "the server did not start:"; cat app/target/server.log; exit 1; }
echo "[start] server $url"
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false "-Dstart.jvm=-Dipspace.server=$url -Dstart.files=$files${START_AGREE:+ -Dstart.agree=true}" ${1:+-Dstart.component=$1}
