#!/usr/bin/env bash
# Run by exec-maven-plugin (generate-sources) after dependency:copy-dependencies has put every AAR into
# target/aar-files/{compile,test}/<groupId>.<artifactId>.aar:
#  1. unpacks each AAR's classes into target/classes (test AARs into target/test-classes)
#  2. runs aapt: R.java for the app package, every AAR package and the extra packages, and the resource apk
#  3. writes the test_config.properties that Robolectric reads
# usage: android-prep.sh <basedir> <build-dir> <extra-packages colon-separated>
set -euo pipefail
BASE=$(cd "$1" && pwd); T=$2; EXTRA=${3:-}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml

extract() { mkdir -p "$2"; if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }

rm -rf "$T/aars" "$T/generated-sources/r"
mkdir -p "$T/aars" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res_args=(); pkgs=()
for aar in "$T"/aar-files/compile/*.aar; do
  d=$T/aars/$(basename "$aar" .aar)
  extract "$aar" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && extract "$j" "$T/classes"; done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs+=("$p")
done
for aar in "$T"/aar-files/test/*.aar; do
  [ -e "$aar" ] || continue
  d=$T/aars-test/$(basename "$aar" .aar)
  extract "$aar" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && extract "$j" "$T/test-classes"; done
done
rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"

[ -n "$EXTRA" ] && pkgs+=(${EXTRA//:/ })
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=(); [ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")

"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" \
  -S "$BASE/src/main/res" "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/app-resources.apk"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/app-resources.apk
android_custom_package=com.garlavo.ahl
PROPS
