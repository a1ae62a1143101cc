#!/usr/bin/env bash
# STAND-IN for the maker's licence server, which cannot be had here: a MariaDB on 127.0.0.1 that
# holds signupTable. Its status column is always 0, so every licence check is refused.
# Run as root. Data lives under ${EXAMSHEETS_LICENCE_DIR:-/tmp/examsheets-licence-server}.
set -euo pipefail
DIR=${EXAMSHEETS_LICENCE_DIR:-/tmp/examsheets-licence-server}
PORT=${EXAMSHEETS_DB_PORT:-3306}
SOCK="$DIR/mysqld.sock"
here=$(cd "$(dirname "$0")" && pwd)

if ! mariadb-admin --socket="$SOCK" -uroot ping >/dev/null 2>&1; then
    if [ ! -d "$DIR/data/mysql" ]; then
        mkdir -p "$DIR/data"
        mariadb-install-db --user=root --datadir="$DIR/data" --auth-root-authentication-method=socket >"$DIR/install.log" 2>&1
    fi
    mariadbd --user=root --datadir="$DIR/data" --socket="$SOCK" --pid-file="$DIR/mysqld.pid" \
        --bind-address=127.0.0.1 --port="$PORT" --skip-name-resolve --log-error="$DIR/error.log" &
    for _ in $(seq 60); do
        mariadb-admin --socket="$SOCK" -uroot ping >/dev/null 2>&1 && break
        sleep 1
    done
fi
mariadb --socket="$SOCK" -uroot < "$here/licence-server.sql"
echo "licence-server stand-in on 127.0.0.1:$PORT"
