#!/usr/bin/env bash
# Starts (or, with "stop", stops) the stand-in for the app's backend REST server, which can't be had,
# and the real parse-server it mounts at /parse: starts the local PostgreSQL 15 cluster (Debian's
# postgresql and postgresql-15-postgis-3, which .ci/run installs) and makes parse-server's role and
# database if missing, then runs node stubs/server/server.js in the background on 127.0.0.1:$PORT
# (default 8080), pid in stubs/server/server.pid, output in stubs/server/server.log (server-$PORT.pid
# and server-$PORT.log on another port). Installs its npm packages from the lock file when they are
# missing or older than it. "stop" stops node only; PostgreSQL keeps running.
set -euo pipefail
dir="$(cd "$(dirname "$0")/server" && pwd)"
port="${PORT:-8080}"
suffix=""; [ "$port" = 8080 ] || suffix="-$port"
pidfile="$dir/server$suffix.pid"
logfile="$dir/server$suffix.log"
db=grocery_parse role=grocery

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
[ "$dir/node_modules/.package-lock.json" -nt "$dir/package-lock.json" ] \
    || (cd "$dir" && npm ci --no-audit --no-fund --loglevel=error)

[ -f /usr/share/postgresql/15/extension/postgis.control ] \
    || { echo "PostgreSQL 15 with PostGIS is missing: apt-get install postgresql postgresql-15-postgis-3" >&2; exit 1; }
pg_lsclusters -h 15 main >/dev/null 2>&1 || pg_createcluster 15 main >/dev/null
pg_ctlcluster 15 main status >/dev/null 2>&1 || pg_ctlcluster 15 main start
runuser -u postgres -- psql -qAtX -v ON_ERROR_STOP=1 -v db="$db" -v role="$role" <<'SQL'
SET client_min_messages = warning;
SELECT format('CREATE ROLE %I LOGIN PASSWORD %L', :'role', :'role')
    WHERE NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = :'role') \gexec
SELECT format('CREATE DATABASE %I OWNER %I', :'db', :'role')
    WHERE NOT EXISTS (SELECT 1 FROM pg_database WHERE datname = :'db') \gexec
\c :"db"
SET client_min_messages = warning;
CREATE EXTENSION IF NOT EXISTS postgis;
SQL

PORT="$port" PARSE_DATABASE_URI="postgres://$role:$role@127.0.0.1:5432/$db" \
    nohup node "$dir/server.js" >"$logfile" 2>&1 &
echo $! >"$pidfile"
for _ in $(seq 600); do
    if curl -sf "http://127.0.0.1:$port/health" >/dev/null; then
        echo "backend stub up at http://127.0.0.1:$port/api/ and /parse/ (pid $(cat "$pidfile"))"
        exit 0
    fi
    kill -0 "$(cat "$pidfile")" 2>/dev/null || break
    sleep 0.1
done
echo "backend stub did not start; see $logfile:" >&2
cat "$logfile" >&2
kill "$(cat "$pidfile")" 2>/dev/null || true
rm -f "$pidfile"
exit 1
