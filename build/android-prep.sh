#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (classes onto the class paths, res/ and manifests kept aside) and runs
# Debian's aapt: the R classes of the app, of each R package the code imports and of each AAR, and the
# resource APK that Robolectric loads; R2 (ButterKnife) copies of R where the code uses them and has none.
# Usage: android-prep.sh TARGET_DIR APP_PACKAGE EXTRA_R_PACKAGES R2_PACKAGES
set -euo pipefail
mkdir -p "$1"; target=$(cd "$1" && pwd); app=$2; extra=$3; r2=${4:-}
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

unpack() {   # $1 = folder of .aar files, $2 = class output folder
  [ -d "$1" ] || return 0
  for aar in "$1"/*.aar; do
    name=$(basename "$aar" .aar); dir="$target/aar/$name"
    if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      (cd "$dir" && jar xf "$aar")
      for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then (cd "$2" && jar xf "$jar"); fi
      done
      rm -rf "$2/META-INF/MANIFEST.MF"
      touch "$dir/.done"
    fi
  done
}
unpack "$target/aar-files" "$target/classes"
unpack "$target/aar-test-files" "$target/test-classes"

res_args=(-S src/main/res); packages=$extra
for dir in "$target"/aar/*/; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  if [ -f "$dir/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -n "$pkg" ] && [ "$pkg" != "$app" ]; then packages="$packages:$pkg"; fi
  fi
done
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$framework" \
  "${res_args[@]}" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$packages"
# The assets go in stored, as the APK packager adds them: aapt refuses asset names that are not ASCII (the sounds').
if [ -d src/main/assets ]; then
  (cd src/main && find assets -type f ! -name '.*' > "$target/assets.list" && jar u0Mf "$target/resources.ap_" @"$target/assets.list")
fi
for pkg in ${r2//:/ }; do
  dir="$target/generated-sources/r/${pkg//.//}"
  sed 's/public final class R {/public final class R2 {/' "$dir/R.java" > "$dir/R2.java"
done
