#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (classes.jar into the output folder, res/ for aapt), then makes
# R.java (the app's and each AAR's package) and the resource package that Robolectric loads.
# Usage: build/android.sh FRAMEWORK_RES_APK   (run from the project root)
set -euo pipefail
framework="$1"
out=target
top=$(pwd)
mkdir -p "$out/generated-sources/r" "$out/robolectric/com/android/tools" "$out/assets" "$out/classes"
for aar in "$out"/aar-files/*.aar; do
    dir="$out/aar/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$top/$aar" classes.jar res AndroidManifest.xml 2>/dev/null || true)
        [ -f "$dir/classes.jar" ] && (cd "$out/classes" && jar xf "$top/$dir/classes.jar")
        rm -rf "$out/classes/META-INF"
    fi
done
args=() pkgs=()
for dir in "$out"/aar/*/; do
    [ -d "$dir/res" ] && args+=(-S "$dir/res")
    if [ -f "$dir/AndroidManifest.xml" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        [ -n "$pkg" ] && [ -d "$dir/res" ] && pkgs+=("$pkg")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
    -I "$framework" -J "$out/generated-sources/r" --extra-packages "$extra" \
    -F "$out/resources.ap_"
cat > "$out/robolectric/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/$out/resources.ap_
android_merged_assets=$top/$out/assets
android_custom_package=com.dorrelor.android
PROPS
