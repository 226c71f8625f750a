#!/usr/bin/env bash
# The Android steps Maven has no plugin for, run by pom.xml before compiling: unpacks the AARs
# that target/aars holds onto the class paths (main ones into target/classes, test ones into
# target/test-classes), makes R for the app and each library with Debian's aapt, and tells
# Robolectric where the compiled resources and the manifest are.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
work=$target/aars/unpacked
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

resources=()
packages=()
unpack() { # $1: the AAR, $2: where its classes go
    local dir=$work/$(basename "$1" .aar)
    unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    rm -f "$2/META-INF/MANIFEST.MF"
    if [ -d "$dir/res" ]; then resources+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
}
for aar in "$target"/aars/main/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aars/test/*.aar; do unpack "$aar" "$target/test-classes"; done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resources[@]}" \
    --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.apk"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.jallalio.maxisdialer_free
EOF
