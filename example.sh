#!/usr/bin/env bash
# Starts the gateway stand-in (stubs/gateway) on this machine and runs ClientExample against it.
set -euo pipefail
cd "$(dirname "$0")"
PORT=${GATEWAY_PORT:-8088} SSL_PORT=${GATEWAY_SSL_PORT:-8443}
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
# The stand-in's trust store, for both JVMs (see README)
SSL="-Djavax.net.ssl.trustStore=stubs/ssl/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit"
java $SSL -cp "$CP" gateway.GatewayStub "$PORT" "$SSL_PORT" & GATEWAY=$!
trap 'kill $GATEWAY' EXIT
for i in $(seq 50); do (echo > /dev/tcp/127.0.0.1/$SSL_PORT) 2>/dev/null && break; sleep 0.2; done
java $SSL -cp "$CP" -Dgateway.url="http://127.0.0.1:$PORT/gateway" -Dgateway.sslUrl="https://localhost:$SSL_PORT/gateway" \
	com.belnevan.getway.client.example.ClientExample
