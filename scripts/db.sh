#!/usr/bin/env bash
# Starts the project's MariaDB on 127.0.0.1:59365 and loads the schema of sql/.
# Installs Debian's mariadb-server when mariadbd is missing; the data lives in run/db/ (git-ignored).
# Usage: bash scripts/db.sh [--reset]    (--reset drops and recreates the databases lr and lr_mib)
set -euo pipefail
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
DATA="$ROOT/run/db"
PORT=59365
SOCK=/tmp/lr-mariadb-$PORT.sock   # one server a machine, so one socket a machine
export PATH="$PATH:/usr/sbin:/usr/bin" LC_ALL=C

if ! command -v mariadbd >/dev/null; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
answers() { (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null; }

if ! answers; then
	mkdir -p "$DATA"
	if [ ! -d "$DATA/data/mysql" ]; then
		mariadb-install-db --user=root --datadir="$DATA/data" --auth-root-authentication-method=socket >/dev/null
	fi
	nohup mariadbd --user=root --datadir="$DATA/data" --bind-address=127.0.0.1 --port=$PORT \
		--socket="$SOCK" --pid-file="$DATA/mysqld.pid" --skip-name-resolve \
		--lower-case-table-names=1 >"$DATA/mariadbd.log" 2>&1 &
	for i in $(seq 1 60); do answers && break; sleep 1; done
	answers || { echo "mariadbd did not start; see $DATA/mariadbd.log"; exit 1; }
fi

SQL="mariadb --protocol=socket --socket=$SOCK -uroot"
if [ "${1:-}" = "--reset" ]; then
	$SQL -e "DROP DATABASE IF EXISTS lr; DROP DATABASE IF EXISTS lr_mib;"
fi
$SQL <<SQL
CREATE DATABASE IF NOT EXISTS lr CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS lr_mib CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'lr'@'127.0.0.1' IDENTIFIED BY 'lr';
CREATE USER IF NOT EXISTS 'lr'@'localhost' IDENTIFIED BY 'lr';
GRANT ALL ON lr.* TO 'lr'@'127.0.0.1';
GRANT ALL ON lr_mib.* TO 'lr'@'127.0.0.1';
GRANT ALL ON lr.* TO 'lr'@'localhost';
GRANT ALL ON lr_mib.* TO 'lr'@'localhost';
GRANT FILE ON *.* TO 'lr'@'127.0.0.1';
SQL
# schema first (*.sql), then seed rows (*.data.sql), each database from its folder
for db in lr lr_mib; do
	for f in $(ls "$ROOT/sql/$db"/*.sql 2>/dev/null | grep -v '\.data\.sql$'); do $SQL $db <"$f"; done
	for f in $(ls "$ROOT/sql/$db"/*.data.sql 2>/dev/null); do $SQL $db <"$f"; done
done
echo "database ready on 127.0.0.1:$PORT"
