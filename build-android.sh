#!/usr/bin/env bash
set -euo pipefail
PKG="$1"; B="$2"; T="$3"; FRAMEWORK="$4"   # app package, basedir, build dir, framework-res.apk
AAPT="${AAPT:-aapt}"
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "missing $FRAMEWORK: apt-get install android-framework-res" >&2; exit 1; }
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/android"
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
explode() {  # unzip each copied AAR once; prints the exploded folders
  local a d
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    d="${a%.aar}"
    if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"; touch "$d"; fi
    echo "$d"
  done
}
res_args=(); pkgs=()
while read -r d; do
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    p="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    [ -n "$p" ] && [ "$p" != "$PKG" ] && pkgs+=("$p")
  fi
done < <(explode "$T/aar/main")
while read -r d; do   # aar/test = whole test graph: only AARs not in aar/main (androidx.test:monitor ...)
  [ -e "$T/aar/main/$(basename "$d").aar" ] && continue
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/test-classes"
done < <(explode "$T/aar/test")
extra="$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)"
cp "$B/src/main/AndroidManifest.xml" "$T/android/AndroidManifest.xml"
assets=(); [ -d "$B/src/main/assets" ] && assets=(-A "$B/src/main/assets")
"$AAPT" package -f -m --auto-add-overlay -M "$T/android/AndroidManifest.xml" -I "$FRAMEWORK" \
  -S "$B/src/main/res" "${res_args[@]}" "${assets[@]}" --extra-packages "$extra" \
  -J "$T/generated-sources/r" --output-text-symbols "$T/android" -F "$T/android/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$T/android/AndroidManifest.xml
android_resource_apk=$T/android/resources.ap_
android_custom_package=$PKG
EOF
