#!/usr/bin/env bash
# Starts or stops the app's servers on loopback: prosody (XMPP, 127.0.0.1:15222, domain "localhost",
# config stubs/prosody.cfg.lua) and the backend stand-in (backend.Server, 127.0.0.1:$BACKEND_PORT,
# default 18080), run from the test class path. Point the app at them with
#   -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=18080 -Dxmpp.host=127.0.0.1 -Dxmpp.port=15222 -Dxmpp.service=localhost
# Usage: stubs/stubs.sh start|stop. Pids and logs go to target/stubs (prosody's data to target/stubs/xmpp).
set -euo pipefail
cd "$(dirname "$0")/.."
run="$PWD/target/stubs"
port="${BACKEND_PORT:-18080}"

up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

stop_pid() {
	if [ -f "$1" ]; then
		kill "$(cat "$1")" 2>/dev/null || true
		rm -f "$1"
	fi
}

case "${1:-}" in
start)
	mkdir -p "$run/xmpp"
	if ! up 15222; then
		FOCUS_XMPP_DIR="$run/xmpp" nohup prosody --config "$PWD/stubs/prosody.cfg.lua" -F >"$run/prosody.out" 2>&1 &
		echo $! >"$run/prosody.pid"
	fi
	if ! up "$port"; then
		mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile="$run/classpath" >/dev/null
		nohup java -cp "target/test-classes:$(cat "$run/classpath")" -Dbackend.dir=stubs/backend \
			backend.Server "$port" >"$run/backend.out" 2>&1 &
		echo $! >"$run/backend.pid"
	fi
	for _ in $(seq 50); do
		if up 15222 && up "$port"; then
			echo "backend on 127.0.0.1:$port, XMPP on 127.0.0.1:15222 (localhost)"
			exit 0
		fi
		sleep 0.2
	done
	echo "not up; see $run/*.out" >&2
	exit 1
	;;
stop)
	stop_pid "$run/backend.pid"
	stop_pid "$run/prosody.pid"
	;;
*)
	echo "usage: $0 start|stop" >&2
	exit 2
	;;
esac
