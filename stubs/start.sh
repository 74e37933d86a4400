#!/usr/bin/env bash
# Starts the box stand-in (stubs/host) on Robolectric: builds what it needs, then reads the remote
# control from standard input and prints what is on screen after each line.
#   stubs/start.sh < session.txt        VOGUE_AIR=my-air.txt stubs/start.sh
set -euo pipefail
root="$(cd "$(dirname "$0")/.." && pwd)"
cd "$root"
mkdir -p target
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/start.classpath \
    -Dmdep.includeScope=test >target/start-build.log 2>&1 || { cat target/start-build.log; exit 1; }
export PATH="$root/stubs/bin:$PATH"
export VOGUE_SU_LOG="${VOGUE_SU_LOG:-$root/target/su.log}"
export VOGUE_AIR="${VOGUE_AIR:-$root/stubs/air.txt}"
exec java -Djava.library.path=target/native -Drobolectric.usePreinstrumentedJars=false \
    -Drobolectric.graphicsMode=NATIVE \
    -cp "target/test-classes:target/classes:$(cat target/start.classpath)" box.Start
