#!/usr/bin/env bash
# Builds, starts the stand-in portal, and runs MainActivity in Robolectric through the launcher
# (src/test/java/ru/rensatix/inglot/com/app/AppLauncher.java); the window is saved as target/screen.png.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false \
    -Dsurefire.useFile=false "$@"
