#!/usr/bin/env bash
# Starts the server replacement on this machine (port PORT, default 8080) and launches the app's
# StartActivity under Robolectric, pointed at it (src/test/java/com/dorrelor/android/Launch.java).
cd "$(dirname "$0")"
exec mvn -q -B test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false -Dport="${1:-8080}"
