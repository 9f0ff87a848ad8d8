#!/bin/bash
# Starts the NXT brick stand-in (stubs/NxtBaustein.java) and then FunkNXT in MicroEmulator's window,
# both on BlueCove's emulated Bluetooth stack. Sensor values are typed into this terminal:
# "1 183" sets input 1, "4 42" the ultrasonic distance, "battery 7800" the battery.
# Closing the window ends both.
set -e
cd "$(dirname "$0")"
[ -f target/FunkNXT.jar ] && [ -f target/test-classes/NxtBaustein.class ] || mvn -B -q -ntp package -DskipTests
M2=$HOME/.m2/repository
BLUECOVE=$M2/net/sf/bluecove/bluecove/2.1.0/bluecove-2.1.0.jar:$M2/net/sf/bluecove/bluecove-emu/2.1.0/bluecove-emu-2.1.0.jar
java -cp "$BLUECOVE:target/test-classes" NxtBaustein <&0 &
trap "kill $! 2>/dev/null" EXIT
# The brick holds the emulator's device-manager server on localhost:8090.
until (exec 3<>/dev/tcp/localhost/8090) 2>/dev/null; do sleep 0.3; done
java -Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=localhost \
	-cp "$M2/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar:$BLUECOVE:target/FunkNXT.jar" \
	org.microemu.app.Main FunkNXT > target/phone.log 2>&1
