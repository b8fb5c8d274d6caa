#!/usr/bin/env bash
# Starts a private MariaDB server (Debian's mariadb-server) on a loopback port with its own data directory and,
# on the first start, loads the sample source databases (sample.sql). Usage: sample-server.sh <dir> <port>
# Stop it with: kill $(cat <dir>/mariadb.pid)
set -euo pipefail
PATH=$PATH:/usr/sbin
dir=$(mkdir -p "$1" && cd "$1" && pwd)
port=$2
user=$(id -un)
fresh=
if [ ! -d "$dir/data/mysql" ]; then
    mariadb-install-db --no-defaults --datadir="$dir/data" --user="$user" --auth-root-authentication-method=normal \
        --skip-test-db >"$dir/install.log" 2>&1
    fresh=1
fi
mariadbd --no-defaults --datadir="$dir/data" --user="$user" --bind-address=127.0.0.1 --port="$port" \
    --socket="$dir/mariadb.sock" --pid-file="$dir/mariadb.pid" --tmpdir="$dir" --skip-log-bin >"$dir/server.log" 2>&1 &
for _ in $(seq 1 200); do
    mariadb-admin --no-defaults -h127.0.0.1 -P"$port" -uroot ping >/dev/null 2>&1 && break
    sleep 0.1
done
if [ -n "$fresh" ]; then
    mariadb --no-defaults -h127.0.0.1 -P"$port" -uroot <"$(dirname "$0")/sample.sql"
fi
echo "MariaDB on 127.0.0.1:$port (user migr, password migr), data in $dir"
