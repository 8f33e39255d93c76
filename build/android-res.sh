#!/bin/sh
# Unpacks the library AARs onto the class path and makes R and the resource APK (with the assets) with aapt.
set -e
target=$1 framework=$2
res="-S src/main/res" pkgs=""
mkdir -p "$target/classes"
for aar in "$target"/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && unzip -qo "$aar")
    (cd "$target/classes" && unzip -qo "$dir/classes.jar" -x 'META-INF/*')
    if [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ]; then
        res="$res -S $dir/res"
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
    fi
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res -A src/main/assets \
    --extra-packages "${pkgs#:}" -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_"
