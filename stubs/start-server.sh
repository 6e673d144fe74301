#!/usr/bin/env bash
# Starts (or, with "stop", stops) the stand-in for the app's backend REST server, which can't be had:
# node stubs/server/server.js in the background on 127.0.0.1:$PORT (default 8080), pid in
# stubs/server/server.pid, output in stubs/server/server.log. Installs its npm packages from the lock
# file when they are missing.
set -euo pipefail
dir="$(cd "$(dirname "$0")/server" && pwd)"
pidfile="$dir/server.pid"
port="${PORT:-8080}"

if [ "${1:-start}" = stop ]; then
    [ -f "$pidfile" ] || { echo "backend stub not running"; exit 0; }
    pid="$(cat "$pidfile")"
    kill "$pid" 2>/dev/null || true
    for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
    rm -f "$pidfile"
    echo "backend stub stopped"
    exit 0
fi

if [ -f "$pidfile" ] && kill -0 "$(cat "$pidfile")" 2>/dev/null; then
    echo "backend stub already running (pid $(cat "$pidfile"))"
    exit 0
fi
[ -d "$dir/node_modules" ] || (cd "$dir" && npm ci --no-audit --no-fund --loglevel=error)

PORT="$port" nohup node "$dir/server.js" >"$dir/server.log" 2>&1 &
echo $! >"$pidfile"
for _ in $(seq 100); do
    if curl -sf "http://127.0.0.1:$port/health" >/dev/null; then
        echo "backend stub up at http://127.0.0.1:$port/api/ (pid $(cat "$pidfile"))"
        exit 0
    fi
    kill -0 "$(cat "$pidfile")" 2>/dev/null || break
    sleep 0.1
done
echo "backend stub did not start; see $dir/server.log:" >&2
cat "$dir/server.log" >&2
kill "$(cat "$pidfile")" 2>/dev/null || true
rm -f "$pidfile"
exit 1
