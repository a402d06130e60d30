#!/usr/bin/env bash
# Starts the app: the backend replacement from stubs/ on this machine, then SplashActivity (the
# manifest's LAUNCHER entry) under Robolectric, pointed at it. Prints the texts on screen once
# the start-up settles and saves a screenshot as target/launch.png.
set -eu
cd "$(dirname "$0")/.."
port=${PORT:-8089}
java stubs/backend/Backend.java "$port" &
backend=$!
trap 'kill $backend' EXIT
for _ in $(seq 100); do (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && break; sleep 0.2; done
mvn -B -q test -Dtest=Launcher -Dbackend.endpoint="http://127.0.0.1:$port" \
    -Dphotos.endpoint="http://127.0.0.1:$port"
