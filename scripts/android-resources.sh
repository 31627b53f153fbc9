#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R with Debian's aapt2 (run by Maven).
#   main: unpacks the app's AARs into target/classes, compiles src/main/res and every AAR's res,
#         links them into target/resources.ap_ and writes the R classes to target/generated-sources/r
#   test: unpacks the test-only AARs into target/test-classes
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1 aar, $2 classes dir
  local name d
  name=$(basename "$1" .aar)
  d=$T/aar/x/$name
  rm -rf "$d" && mkdir -p "$d" "$2"
  unzip -qo "$1" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  rm -f "$2"/META-INF/MANIFEST.MF "$2"/META-INF/*.SF
  return 0
}

if [ "${1:-main}" = test ]; then
  for aar in "$T"/aar/test/*.aar; do
    [ -e "$T/aar/main/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
  done
  exit 0
fi

rm -rf "$T/flat" "$T/generated-sources/r"
mkdir -p "$T/flat" "$T/generated-sources/r"
overlays=()
packages=()
for aar in "$T"/aar/main/*.aar; do
  name=$(basename "$aar" .aar)
  unpack "$aar" "$T/classes"
  d=$T/aar/x/$name
  packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  if [ -d "$d/res" ]; then
    # framework-res here is API 29 and lacks android:lStar
    [ -f "$d/res/values/values.xml" ] && sed -i '/name="android:lStar"/d' "$d/res/values/values.xml"
    aapt2 compile --dir "$d/res" -o "$T/flat/$name.zip"
    overlays+=(-R "$T/flat/$name.zip")
  fi
done
aapt2 compile --dir src/main/res -o "$T/flat/app.zip"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt2 link -o "$T/resources.ap_" -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml \
  --java "$T/generated-sources/r" --auto-add-overlay --extra-packages "$extra" \
  "$T/flat/app.zip" "${overlays[@]}"
