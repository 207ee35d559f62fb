#!/usr/bin/env bash
# Opens one phone running the game in MicroEmulator; run it again for a second phone.
# Starts, when they are not running yet, the stand-ins from stubs/: the Bluetooth emulator
# service and the high-score server.
set -e
cd "$(dirname "$0")"
BT_PORT=8090
SCORE_PORT=8765
if [ ! -d target/stubs ] || [ -n "$(find src stubs pom.xml -newer target/stubs -print -quit)" ]; then
  mvn -q -B package -DskipTests
  mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
  javac -nowarn -d target/stubs -cp "$(cat target/classpath.txt)" stubs/org/microemu/app/util/MIDletTimer.java
  touch target/stubs
fi
CP="target/stubs:phone:stubs:$(cat target/classpath.txt)"
up() { (exec 3<>"/dev/tcp/localhost/$1") 2>/dev/null; }
mkdir -p target/phones
if ! up $BT_PORT; then
  nohup java -cp "$CP" com.intel.bluetooth.rmi.Server --port $BT_PORT > target/phones/bluetooth.log 2>&1 &
fi
if ! up $SCORE_PORT; then
  nohup java stubs/ScoreServer.java $SCORE_PORT > target/phones/scores.log 2>&1 &
fi
for _ in $(seq 50); do up $BT_PORT && up $SCORE_PORT && break; sleep 0.2; done
# Each phone keeps its own settings and record stores, under target/phones/phoneN.
n=1
while [ -f "target/phones/phone$n.pid" ] \
    && ps -o args= -p "$(cat "target/phones/phone$n.pid")" | grep -q org.microemu; do
  n=$((n + 1))
done
echo $$ > "target/phones/phone$n.pid"
exec java -cp "$CP" -Duser.home="$PWD/target/phones/phone$n" -Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=localhost \
  -Dbluecove.emu.rmiRegistryPort=$BT_PORT \
  org.microemu.app.Main --device org/microemu/device/default/minigolf.xml \
  --appclasspath target/minigolf-1.1.jar --propertiesjad target/minigolf.jad \
  com.sonyericsson.app.game.minigolf.MiniGolfMidlet
