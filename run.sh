#!/bin/sh
# Starts the game in MicroEmulator on a 240x320 device: ./run.sh [KEY=VALUE ...]
# Each KEY=VALUE replaces that property of target/game.jad for this run.
cd "$(dirname "$0")" || exit 1
ME="${HOME}/.m2/repository/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar"
[ -f target/game.jar ] && [ -f "$ME" ] || mvn -q -DskipTests package || exit 1
cp target/game.jad target/run.jad
for kv in "$@"; do
    key="${kv%%=*}"
    grep -v "^$key:" target/run.jad > target/run.tmp
    echo "$key: ${kv#*=}" >> target/run.tmp
    mv target/run.tmp target/run.jad
done
exec java -cp "$ME:target/game.jar:device" org.microemu.app.Main --device game/device.xml --rms file \
    --propertiesjad target/run.jad main.GameMIDlet
