#!/usr/bin/env bash
# Starts the stand-in game server on 127.0.0.1:$PORT and the game in MicroEmulator's window.
# The game's HTTP requests reach the stand-in through the JVM's proxy settings.
set -e
cd "$(dirname "$0")"
PORT=${PORT:-18080}
[ -f target/motogame.jar ] || mvn -q -B -DskipTests package
mvn -q -B dependency:build-classpath -Dmdep.includeScope=provided -Dmdep.outputFile=target/emulator.classpath
java stubs/GameServer.java "$PORT" &
server=$!
trap 'kill $server' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -cp "$(cat target/emulator.classpath)" org.microemu.app.Main \
	--resizableDevice 240 320 --quit --appclasspath target/motogame.jar --propertiesjad target/motogame.jad \
	com.solsatia.motogame.GameMIDlet
