#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar-files,
# merges their classes into target/classes, runs aapt (v1) over the app's
# res/ plus every AAR's res/, and writes Robolectric's test_config.properties.
# Usage: aar-prep.sh <project.basedir> <project.build.directory>
set -euo pipefail
BASE=$(cd "$1" && pwd)
mkdir -p "$2"
OUT=$(cd "$2" && pwd)
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}

command -v "$AAPT" >/dev/null || { echo "aar-prep: '$AAPT' not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "aar-prep: $FRAMEWORK_RES missing (apt-get install android-framework-res)" >&2; exit 1; }

# unzip is much faster than 'jar xf' (one JVM start per archive); fall back to jar.
x() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }

AARS="$OUT/aars"
rm -rf "$AARS" "$OUT/generated-sources/r"
mkdir -p "$AARS" "$OUT/classes" "$OUT/generated-sources/r" "$OUT/test-classes/com/android/tools"

res_args=()
pkgs=()
# Files are named groupId.artifactId-version.aar (prependGroupId); app res/ comes first in -S so it wins.
while IFS= read -r aar; do
  name=$(basename "$aar" .aar)
  d="$AARS/$name"
  mkdir -p "$d"
  x "$aar" "$d"
  # classes.jar and libs/*.jar -> target/classes (on the compile and test class path)
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && x "$j" "$OUT/classes"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done < <(ls -1 "$OUT"/aar-files/*.aar 2>/dev/null)
rm -f "$OUT/classes/META-INF/MANIFEST.MF"

extra=$(IFS=:; echo "${pkgs[*]}")

"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${res_args[@]}" \
  -I "$FRAMEWORK_RES" \
  --extra-packages "$extra" \
  -J "$OUT/generated-sources/r" \
  -F "$OUT/resources.ap_"

cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
PROPS
echo "aar-prep: ${#pkgs[@]} AAR packages with resources: $extra"
