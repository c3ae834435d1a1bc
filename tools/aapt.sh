#!/bin/bash
# Runs in generate-sources after <build dir>/aars/*.aar were copied ($1: jetifier class path, $2: build dir):
# links app + AAR resources with aapt v1 (R.java for every package, <build dir>/res.ap_),
# puts each AAR's classes.jar on the class path (unzipped into <build dir>/classes),
# and tells Robolectric where the compiled resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$2 GEN=$2/generated-sources/r
rm -rf "$GEN" && mkdir -p "$GEN" "$T/classes/com/android/tools" src/main/assets
RES=() PKGS=()
for aar in "$T"/aars/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"
  if unzip -p "$d/classes.jar" | grep -ac 'android/support/' >/dev/null; then  # support library: rewrite to androidx
    java -cp "$1" tools/Jetify.java "$aar" "$T/jetified.aar" && rm -rf "$d" && unzip -qo "$T/jetified.aar" -d "$d"
  fi
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  if [ -d "$d/res" ]; then
    # aapt v1 does not know <id name="x"/>
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    RES+=(-S "$d/res")
  fi
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m -J "$GEN" -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" -A src/main/assets \
  --auto-add-overlay --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/res.ap_"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/res.ap_
PROPS
