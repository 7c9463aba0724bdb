#!/usr/bin/env bash
# Android build steps that Maven has no plug-in for, run by the pom's antrun step:
# the AARs that Maven copied to target/aars are unpacked (classes into target/classes, res/
# rewritten for Debian's aapt 10), then aapt builds R for the app and every library package,
# and the resource apk that Robolectric loads.
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/aar"

res_args=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aars/*.aar; do
  dir="$target/aar/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then
      # aapt 10 predates these forms of the AARs' resources.
      find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e '
        s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
        s/<attr format="[^"]*" name="(android:[^"]*)"\s*\/>/<attr name="$1"\/>/g;
        s/<attr name="(android:[^"]*)" format="[^"]*"\s*\/>/<attr name="$1"\/>/g;
        s/\s*<attr name="android:lStar"\s*\/>//g;' {} +
      find "$dir/res" -path '*/layout*' -name '*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
    fi
  fi
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
  if [ -d "$dir/res" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(perl -ne 'print $1 if /package="([^"]*)"/' "$dir/AndroidManifest.xml")")
  fi
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  --auto-add-overlay --extra-packages "$extra" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

# Robolectric reads the manifest and the resource apk from this file on the class path.
mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.pelsalor.alarmclock
PROPS
