#!/bin/sh
# Builds the suite and opens it in MicroEmulator's window, with the score server stand-in on this
# machine: the emulator's JVM sends the game's score requests to it as its HTTP proxy.
# ./start.sh          the emulator's launcher, listing ClixN and Clix
# ./start.sh Clix     one MIDlet alone (the launcher of MicroEmulator 2.0.4 starts the first MIDlet
#                     whichever is chosen)
set -e
cd "$(dirname "$0")"
PORT=${SCORE_PORT:-8090}
mvn -q -B package -DskipTests dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/host.classpath
java -cp target/classes ScoreServer "$PORT" &
trap 'kill $!' EXIT
java -Dhttp.proxyHost=localhost -Dhttp.proxyPort="$PORT" -cp "$(cat target/host.classpath)${1:+:target/clix.jar}" \
  org.microemu.app.Main ${1:+--appclassloader system} "${1:-target/clix.jar}"
