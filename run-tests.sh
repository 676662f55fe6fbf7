#!/usr/bin/env bash
# Builds the app and runs all its tests under Robolectric, against the chat server replacement in
# stubs/ on 127.0.0.1:80 and :443 (needs root), which it starts first and stops at the end.
set -euo pipefail
cd "$(dirname "$0")"
export JAVA_HOME=$(ls -d /usr/lib/jvm/temurin-*-jdk-* | head -n 1)
store=stubs/chatserver.p12
if [ ! -f "$store" ]; then
	"$JAVA_HOME/bin/keytool" -genkeypair -alias chatserver -keyalg RSA -keysize 2048 -validity 3650 \
		-dname CN=chatservice.example -storetype PKCS12 -keystore "$store" -storepass changeit \
		-ext SAN=dns:chatservice.example,dns:www.chatservice.example,dns:chatsite.example,dns:chat-server.example,dns:chatserver.example,dns:profiles.example
fi
mkdir -p target
"$JAVA_HOME/bin/java" stubs/ChatServer.java "$store" changeit > target/chatserver.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
for _ in $(seq 1 150); do
	grep -q "chat server ready" target/chatserver.log && break
	kill -0 $server 2>/dev/null || { cat target/chatserver.log; exit 1; }
	sleep 0.2
done
mvn -B "$@" test
