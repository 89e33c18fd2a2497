#!/usr/bin/env bash
# Starts Debian's snmpd for the SNMP tests on 127.0.0.1:161 and 127.0.0.57:161 when nothing answers on the first:
# community lrtest (v1/v2c), v3 user lrnoauth (noAuthNoPriv). Installs snmpd and snmp (snmptrap) when missing; files in run/snmp/.
set -euo pipefail
DIR="$(cd "$(dirname "$0")/.." && pwd)/run/snmp"
export PATH="$PATH:/usr/sbin:/usr/bin" SNMP_PERSISTENT_DIR="$DIR/state"
if ! command -v snmpd >/dev/null || ! command -v snmptrap >/dev/null; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq snmpd snmp >/dev/null
	service snmpd stop >/dev/null 2>&1 || true   # the package's own agent, if it started one, would hold port 161
fi
answers() { snmpget -v2c -c lrtest -r0 -t1 127.0.0.1:161 1.3.6.1.2.1.1.6.0 >/dev/null 2>&1; }
if ! answers; then
	mkdir -p "$DIR/state"
	cat >"$DIR/snmpd.conf" <<CONF
agentAddress udp:127.0.0.1:161,udp:127.0.0.57:161
view lrview included .1.3.6.1.2.1.1
view lrview excluded .1.3.6.1.2.1.1.9
view lrview included .1.3.6.1.2.1.2
rocommunity lrtest 127.0.0.1 -V lrview
createUser lrnoauth
rouser lrnoauth noauth -V lrview
sysLocation lr-test-room
sysContact lr-test
CONF
	snmpd -C -c "$DIR/snmpd.conf" -p "$DIR/snmpd.pid" -Lf "$DIR/snmpd.log"
	for i in $(seq 1 20); do answers && break; sleep 0.5; done
	answers || { echo "snmpd did not start; see $DIR/snmpd.log"; exit 1; }
fi
echo "snmpd ready on 127.0.0.1:161"
