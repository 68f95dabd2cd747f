#!/usr/bin/env bash
# Starts the content server stand-in (127.0.0.1:8089) and the app's MainActivity_ under Robolectric; prints what
# the first screen shows and writes target/screen.png. -Dstartapp.millis=N waits N ms for the screen (default 5000).
set -euo pipefail
cd "$(dirname "$0")/.."
scripts/prepare.sh
source scripts/env.sh
"${MVN[@]}" -q test-compile org.apache.maven.plugins:maven-dependency-plugin:3.8.1:build-classpath \
    -Dmdep.includeScope=compile -Dmdep.outputFile=target/classpath.txt
java -cp "target/classes:$(cat target/classpath.txt)" contentserver.ContentServer 8089 &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
for _ in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/8089) 2>/dev/null && break; sleep 0.2; done
"${MVN[@]}" test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false "$@"
