#!/usr/bin/env bash
# Joins the support library AARs that maven-dependency-plugin copied under TARGET/aar to the build:
# their classes go onto the class path (androidx.test's onto the test class path only), and aapt
# merges their res/ with the app's into the resource package Robolectric reads, writing R for the
# app and for each library package.
set -euo pipefail
target=$1
framework=$2
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=()
packages=()
for aar in $(find "$target/aar" -name '*.aar' | sort); do
    dir=${aar%.aar}
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
    fi
    manifest="$dir/AndroidManifest.xml"
    out="$target/classes"
    case "$dir" in */androidx/test/*) out="$target/test-classes" ;; esac
    if [ -f "$dir/classes.jar" ]; then
        (cd "$out" && jar xf "$dir/classes.jar")
    fi
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)")
    fi
done
rm -rf "$target/classes/META-INF"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/app.ap_" \
    --extra-packages "$extra"
