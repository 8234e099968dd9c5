#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R with Debian's aapt.
# $1: target folder, $2: framework-res.apk to link against.
set -euo pipefail
T=$1; FW=$2
mkdir -p "$T/classes" "$T/aar-res" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res_args=(); pkgs=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  if unzip -qo "$aar" classes.jar -d "$T/aar-res/$name" 2>/dev/null; then
    unzip -qo "$T/aar-res/$name/classes.jar" -d "$T/classes" -x 'META-INF/*' || [ $? -eq 11 ]
  fi
  if unzip -l "$aar" 'res/*' >/dev/null 2>&1; then
    unzip -qo "$aar" 'res/*' AndroidManifest.xml -d "$T/aar-res/$name"
    res_args+=(-S "$T/aar-res/$name/res")
  fi
  unzip -qo "$aar" AndroidManifest.xml R.txt -d "$T/aar-res/$name" 2>/dev/null || true
  if [ -s "$T/aar-res/$name/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$T/aar-res/$name/AndroidManifest.xml" | head -1)")
  fi
done
pkgs+=(com.hyphenate.easeui)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --extra-packages "$extra" -I "$FW" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.morphodata.norsator
PROPS
