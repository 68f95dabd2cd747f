#!/usr/bin/env bash
# Does what Maven has no plugin for: installs aapt, turns the libraries' AARs into jars in the local Maven
# repository, compiles the resources with aapt into target/android/resources.ap_ and the R classes into
# target/generated-sources/r, and writes Robolectric's test_config.properties. Quick when already done.
# Usage: scripts/prepare.sh [project dir holding pom.xml and src/main/{res,AndroidManifest.xml}; default: this one]
set -euo pipefail
SCRIPTS="$(cd "$(dirname "$0")" && pwd)"
PROJECT="$(cd "${1:-$SCRIPTS/..}" && pwd)"
source "$SCRIPTS/env.sh"
OUT="$PROJECT/target/android" GEN="$PROJECT/target/generated-sources/r"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$OUT"

if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ]; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res >/dev/null
fi

# 1. the libraries' closure (highest version of each group:artifact), re-resolved when libs.txt changes
sum="$(sha1sum "$SCRIPTS/libs.txt" "$SCRIPTS/android.py" | sha1sum)"
if [ "$(cat "$OUT/closure.sum" 2>/dev/null)" != "$sum" ]; then
    echo "prepare: resolving the libraries' closure"
    python3 "$SCRIPTS/android.py" closure "$SCRIPTS/libs.txt" "$OUT"
    rm -f "$OUT"/libs/*.done "$OUT/resources.ap_"
    echo "$sum" > "$OUT/closure.sum"
fi
python3 "$SCRIPTS/android.py" pomcheck "$PROJECT/pom.xml" "$OUT"

# 2. each AAR: fetched, classes.jar (+ libs/*.jar) installed as a plain jar, res/ patched for aapt v1
python3 "$SCRIPTS/android.py" fetch "$REPO" "$OUT"
python3 "$SCRIPTS/android.py" unpack "$REPO" "$OUT"

# 3. aapt over the app's res then the libraries' (dependents first), when an input is newer than its output
RES="$PROJECT/src/main/res" MANIFEST="$PROJECT/src/main/AndroidManifest.xml"
if [ ! -f "$OUT/resources.ap_" ] || [ -n "$(find "$RES" "$MANIFEST" "$OUT/resdirs.txt" -newer "$OUT/resources.ap_" | head -1)" ]; then
    echo "prepare: aapt"
    rm -rf "$GEN" "$OUT/resources.ap_" && mkdir -p "$GEN"
    args=()
    while read -r dir; do args+=(-S "$dir"); done < "$OUT/resdirs.txt"
    aapt package -f -m --auto-add-overlay --no-version-vectors -M "$MANIFEST" -I "$FRAMEWORK" -S "$RES" "${args[@]}" \
        --output-text-symbols "$OUT" --min-sdk-version 21 --target-sdk-version 34 -J "$GEN" -F "$OUT/resources.ap_.tmp"
    python3 "$SCRIPTS/android.py" rjava "$OUT" "$GEN"
    mv "$OUT/resources.ap_.tmp" "$OUT/resources.ap_"
fi

# 4. where Robolectric finds the resources (binary mode) and the manifest
mkdir -p "$PROJECT/target/generated-test-resources/com/android/tools"
cat > "$PROJECT/target/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$OUT/resources.ap_
android_merged_manifest=$MANIFEST
android_custom_package=${APP_PACKAGE:-net.ralvavan.noe}
PROPS
