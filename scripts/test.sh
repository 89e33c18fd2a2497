#!/usr/bin/env bash
# Starts what the tests need, then builds and runs the tests.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/db.sh
bash scripts/snmpd.sh
mvn -B test
