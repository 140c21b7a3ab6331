#!/usr/bin/env bash
# Starts the gateway stand-in (stubs/gateway) on this machine and runs ClientExample against it.
set -euo pipefail
cd "$(dirname "$0")"
PORT=${GATEWAY_PORT:-8088}
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
java -cp "$CP" gateway.GatewayStub "$PORT" & GATEWAY=$!
trap 'kill $GATEWAY' EXIT
for i in $(seq 50); do (echo > /dev/tcp/127.0.0.1/$PORT) 2>/dev/null && break; sleep 0.2; done
java -cp "$CP" -Dgateway.url="http://127.0.0.1:$PORT/gateway" com.belnevan.getway.client.example.ClientExample
