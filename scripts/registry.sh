#!/usr/bin/env bash
# Starts the JDK's RMI registry on localhost:59367 (RMIConstant.DEFAULT_PORT), where the collector and the
# correlation engine bind their control interfaces; the project's classes are on its class path so that it
# can load their remote interfaces. Run it after a build, before the daemons; it stays in the foreground.
cd "$(dirname "$0")/.."
exec rmiregistry -J-cp -J"$PWD/target/classes" 59367
