#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars: their classes go to target/classes
# (androidx.test's, which only Robolectric uses, to target/test-classes), their res to aapt,
# which writes R.java for the app and for each AAR's package, and the resource file Robolectric reads.
set -euo pipefail
base=$1; target=$2
aars=$target/aars; out=$target/aar; gen=$target/generated-sources/r
rm -rf "$out" "$gen"; mkdir -p "$out" "$gen" "$target/classes" "$target/test-classes/com/android/tools"
res=(); pkgs=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar); dir=$out/$name
  unzip -q -o "$aar" -d "$dir"
  dest=$target/classes
  case "$name" in androidx.*) dest=$target/test-classes ;; esac
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$dest"
  if [ -d "$dir/res" ] && [ "$dest" = "$target/classes" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$target/recursos.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROP
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/recursos.ap_
android_custom_package=com.fenvirel.app.parking.g.usuario
PROP
