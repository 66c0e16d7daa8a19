#!/usr/bin/env bash
# Compiles res/ of the app and of its AAR libraries with Debian's aapt into the R classes and the
# resource APK that Robolectric loads, puts the AARs' classes into target/classes, and generates
# the view bindings from the layouts. Maven runs it before compiling (see pom.xml).
set -euo pipefail
T=${1:-target}
cd "$(dirname "$0")/.."
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-res $T/generated-sources/r $T/generated-sources/binding
mkdir -p $T/aar-res $T/classes $T/generated-sources/r
S=(-S src/main/res)
PKGS=()
for aar in $T/aar/*.aar; do
  d=$T/aar-res/$(basename "$aar" .aar)
  mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  if [ -d "$d/res" ]; then
    # aapt reads an id only as <item type="id" .../>
    find "$d/res" -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"[ ]*/>|<item type="id" name="\1"/>|g' {} +
    S+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${S[@]}" -I $FW \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$(IFS=:; echo "${PKGS[*]}")"
python3 build/bindings.py src/main/res $T/generated-sources/binding
# Robolectric reads the manifest and the resource APK named here
mkdir -p $T/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.faviapps.reggaeton\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
