#!/usr/bin/env bash
# Builds the app and runs all its tests under Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
export JAVA_HOME=$(ls -d /usr/lib/jvm/temurin-*-jdk-* | head -n 1)
mvn -B "$@" test
