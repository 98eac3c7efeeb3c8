#!/usr/bin/env bash
# Starts the game in MicroEmulator's window: ./run.sh [descriptor], default jad/bowling.jad.
set -eu
cd "$(dirname "$0")"
mvn -q -B -DskipTests compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
exec java -cp "$(cat target/classpath.txt):target/classes" org.microemu.app.Main \
  --rms file vallevel.Framework --propertiesjad "${1:-jad/bowling.jad}"
