#!/usr/bin/env bash
# Starts the backend stand-in on loopback and launches the app's launcher activity under Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
port=${PORT:-3000}
npm ci --prefix stubs/server --no-audit --no-fund >/dev/null
node stubs/server/server.js "$port" &
server=$!
trap 'kill $server' EXIT
mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dbackend.url=http://127.0.0.1:$port/ "$@"
