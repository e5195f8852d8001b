#!/bin/bash
# Links the app's and the AARs' resources with Debian's aapt (v1), writes the R sources
# (yo.app and the other R packages that the code imports), unpacks the AARs' classes.
set -e
T=$1; B=$(dirname "$T")
S=""; PK="core.app.res.main:core.lib.weather.res:core.location.ui.res:yo.weather.ui.mp"
for f in "$T"/aar-files/*.aar; do n=$(basename "$f" .aar); [ -d "$T/aar/$n" ] && continue; mkdir -p "$T/aar/$n"; (cd "$T/aar/$n" && unzip -q -o "$f"); done
for f in "$T"/test-aar-files/*.aar; do [ -e "$f" ] || continue; n=$(basename "$f" .aar); [ -d "$T/test-aar/$n" ] && continue; mkdir -p "$T/test-aar/$n"; (cd "$T/test-aar/$n" && unzip -q -o "$f"); done
for d in "$T"/aar/*/; do
  n=$(basename "$d")
  [ -f "$d/classes.jar" ] && [ ! -e "$d/.unpacked" ] && (mkdir -p "$T/classes" && cd "$T/classes" && unzip -q -o "$d/classes.jar" -x 'META-INF/*') && touch "$d/.unpacked"
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    if [ ! -e "$d/.fixed" ]; then
      find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
      find "$d/res" -name '*.xml' -path '*/layout*' -exec sed -i 's#="@id/#="@+id/#g' {} +
      touch "$d/.fixed"
    fi
    S="$S -S $d/res"; PK="$PK:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)"
  fi
done
for d in "$T"/test-aar/*/; do [ -f "$d/classes.jar" ] && [ ! -e "$d/.unpacked" ] && (mkdir -p "$T/test-classes" && cd "$T/test-classes" && unzip -q -o "$d/classes.jar" -x 'META-INF/*') && touch "$d/.unpacked"; done
A=""; [ -d "$B/src/main/assets" ] && A="-A $B/src/main/assets"
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" $S $A -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$PK"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=yo.app
P
