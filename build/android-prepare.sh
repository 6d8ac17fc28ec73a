#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied into <target>/aars: their classes go to
# <target>/classes (javac and surefire read that folder), their resources and the app's go through
# Debian's aapt, which writes R for the app and each library and the resource package Robolectric reads.
set -u
target=${1:-target}
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/aar-unpacked"
res_args=()
packages="com.galtato.library.pointzi"
for aar in "$target"/aars/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$target/aar-unpacked/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        # an empty classes.jar (support-v4's) makes unzip exit non-zero: that is fine
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' || true
        for jar in "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*' || true
        done
    fi
    # the AARs' assets (libphonenumber's metadata) go into the package with the app's own
    [ -d "$dir/assets" ] && mkdir -p "$target/assets" && cp -r "$dir/assets/." "$target/assets/"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        [ -n "$pkg" ] && packages="$packages:$pkg"
    fi
done
[ -d "$root/src/main/assets" ] && mkdir -p "$target/assets" && cp -r "$root/src/main/assets/." "$target/assets/"
[ -d "$target/assets" ] && res_args+=(-A "$target/assets")
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$packages"
