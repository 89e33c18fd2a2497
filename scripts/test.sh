#!/usr/bin/env bash
# Starts what the tests need, then builds and runs the tests.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/db.sh
bash scripts/snmpd.sh
# nmap for the asset discovery scans (of 127.0.0.1 only)
command -v nmap >/dev/null || { apt-get update -qq; DEBIAN_FRONTEND=noninteractive apt-get install -y -qq nmap >/dev/null; }
mvn -B test
