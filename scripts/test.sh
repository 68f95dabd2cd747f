#!/usr/bin/env bash
# Builds the app and runs all tests (JUnit under Robolectric, SDK 35).
set -euo pipefail
cd "$(dirname "$0")/.."
scripts/prepare.sh
source scripts/env.sh
"${MVN[@]}" test "$@"
