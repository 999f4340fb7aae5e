#!/bin/bash
# Builds the game and starts it in MicroEmulator's window at 240x320. The emulator opens the jar
# with its own MIDlet class loader, as a phone would; pick "Four Turn" and press Start (F2).
# Extra arguments go to the emulator, e.g. ./run.sh --rms memory
set -e
cd "$(dirname "$0")"
mvn -q -B package -DskipTests dependency:build-classpath -Dmdep.outputFile=target/emu-cp.txt -Dmdep.includeScope=test
exec java -cp "$(cat target/emu-cp.txt)" org.microemu.app.Main --resizableDevice 240 320 "$@" target/fourturn-1.0.0.jar
