#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar: their classes go into the build's class path,
# their res into aapt's run, which writes R for the app and for each library package.
set -euo pipefail
base=$1
out=${2:-$base/target}
mkdir -p "$out/classes" "$out/generated-sources/r"
cd "$out/aar"
res=()
pkgs=()
for aar in *.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$out/classes" -x 'META-INF/*' || [ $? -eq 11 ]; fi
  done
  if [ -d "$dir/res" ]; then res+=(-S "$out/aar/$dir/res"); fi
  pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
cd "$base"
aapt package -f -m --auto-add-overlay -J "$out/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$out/resources.ap_"
