#!/usr/bin/env bash
# Unpacks the Android libraries that Maven copied to target/aar (AAR classes into target/classes, the
# PullToRefresh apklib's sources into target/apklib; Robolectric's AARs in target/test-aar into
# target/test-classes) and runs aapt: R for the app and every library
# package, and target/resources.ap_, the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/apklib"
res=(-S src/main/res)
pkgs=()
for aar in "$t"/aar/*.aar; do
  d="$t/apklib/$(basename "$aar" .aar)"
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" -d "$t/classes" -x "META-INF/*" >/dev/null 2>&1 || [ $? = 11 ]; }
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for lib in "$t"/aar/*.apklib; do
  d="$t/apklib/pulltorefresh"
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$lib" -d "$d"
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for aar in "$t"/test-aar/*.aar; do
  mkdir -p "$t/test-classes"
  unzip -p "$aar" classes.jar > "$t/test-aar/classes.jar"
  unzip -qo "$t/test-aar/classes.jar" -d "$t/test-classes" -x "META-INF/*" >/dev/null 2>&1 || [ $? = 11 ]
  rm "$t/test-aar/classes.jar"
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" \
  -M src/main/AndroidManifest.xml "${res[@]}" --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_"
