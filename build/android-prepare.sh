#!/usr/bin/env bash
# Unpacks each AAR's classes into target/classes (test ones into target/test-classes), links the
# app's and the libraries' resources with Debian's aapt into R classes and target/resources.ap_,
# and writes the file through which Robolectric finds the manifest and the linked resources.
set -euo pipefail
base=$1
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/aars" "$target/generated-sources/r"

unpack() { # aar, classes dir
    local name
    name=$(basename "$1" .aar)
    rm -rf "$target/aars/$name"
    mkdir -p "$target/aars/$name"
    unzip -qo "$1" -d "$target/aars/$name"
    if [ -f "$target/aars/$name/classes.jar" ]; then
        unzip -qo "$target/aars/$name/classes.jar" -d "$2"
    fi
}

res_args=(-S "$base/src/main/res")
packages=com.prinolor.android.calendar
for aar in "$target"/aar-files/main/*.aar; do
    unpack "$aar" "$target/classes"
    dir=$target/aars/$(basename "$aar" .aar)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    fi
done
for aar in "$target"/aar-files/test/*.aar; do
    unpack "$aar" "$target/test-classes"
done

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$packages"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.prinolor.android.teamie
PROPS
