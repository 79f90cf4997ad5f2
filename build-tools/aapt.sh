#!/usr/bin/env bash
# Android resource step of the Maven build (generate-sources): unpacks the AARs, puts each unpacked AAR's classes on
# the class path (target/classes), links the app's res with the AARs' res against Debian's
# framework-res.apk, writes R.java for the app and the library packages, merges assets, and writes
# the test_config.properties that tells Robolectric where the resource package is.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/assets $T/generated-sources/r $T/test-classes/com/android/tools
RES=()
PKGS=()
for f in $T/aars/*.aar; do
  a=$T/aar/$(basename "$f" .aar)
  if [ ! -d "$a" ]; then
    unzip -qo "$f" -d "$a"
    # aapt reads no <id> tag: write those ids as items
    [ -d "$a/res/values" ] && sed -i 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g' "$a"/res/values/*.xml
  fi
done
for a in $T/aar/*/; do
  [ -f "$a/classes.jar" ] && unzip -qo "$a/classes.jar" -x 'META-INF/*' -d $T/classes
  for j in "$a"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d $T/classes; done
  [ -d "$a/assets" ] && cp -r "$a/assets/." $T/assets/
  # The support library 28 AARs (Glide 3.7.0 names its Fragment classes) give classes only: their
  # res define the same attributes as androidx's with other formats, and aapt links one set.
  case "$a" in *-28.0.0/|*-1.1.1/) continue ;; esac
  if [ -d "$a/res" ] && [ -n "$(ls -A "$a/res")" ]; then
    RES+=(-S "$a/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$a/AndroidManifest.xml" | head -1)")
  fi
done
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
EXTRA=$(printf '%s:' "${PKGS[@]}" com.darsh.multipleimageselect)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${RES[@]}" -I $FRAMEWORK -J $T/generated-sources/r \
  --extra-packages "${EXTRA%:}" -A $T/assets -F $T/resources.ap_
B=$(pwd)/$T
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$B/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_assets=$B/assets
android_custom_package=com.prilaria.cam.scanner.book.pdf.docscanner
P
