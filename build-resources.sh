#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to <build>/aar, puts their classes on the class path
# (<build>/classes) and makes R.java and resources.ap_ with Debian's aapt.
set -e
build="$1"; framework="$2"
mkdir -p "$build/classes" "$build/generated-sources/r" "$build/android/assets"
res=(-S src/main/res); packages=()
for aar in "$build"/aar/*.aar; do
  dir="${aar%.aar}"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"; (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then (cd "$build/classes" && jar xf "$dir/classes.jar"); fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
  -J "$build/generated-sources/r" ${extra:+--extra-packages "$extra"} $([ -d src/main/assets ] && echo -A src/main/assets) -F "$build/android/resources.ap_"
cp src/main/AndroidManifest.xml "$build/android/AndroidManifest.xml"
if [ -d src/main/assets ]; then cp -r src/main/assets/. "$build/android/assets/"; fi
