#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): unpacks the AARs that
# maven-dependency-plugin copied, puts their classes into target/classes, makes R with
# Debian's aapt and writes Robolectric's test_config.properties.
# Usage: android-prepare.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$(cd "$1" && pwd)
framework=$2
base=$(cd "$(dirname "$0")" && pwd)

unpack() { # <aar> <into>
    rm -rf "$2" && mkdir -p "$2"
    (cd "$2" && jar xf "$1")
}

mkdir -p "$target/classes"
res_args=()
for aar in "$target"/aar/*.aar; do
    dir="$target/aar-x/$(basename "$aar" .aar)"
    unpack "$aar" "$dir"
    if [ -f "$dir/classes.jar" ]; then
        (cd "$target/classes" && jar xf "$dir/classes.jar" && rm -rf META-INF)
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
done
for aar in "$target"/test-aar/*.aar; do
    unpack "$aar" "$target/test-aar/$(basename "$aar" .aar | sed 's/-[0-9.]*$//')"
done

mkdir -p "$target/generated-sources/r"
aapt package -f -m \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" --auto-add-overlay \
    --extra-packages androidx.core:androidx.drawerlayout:androidx.swiperefreshlayout:androidx.customview \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"

config="$target/generated-test-resources/config/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.velvemex.light1712
EOF
