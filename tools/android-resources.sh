#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks each AAR that target/aar-files holds, puts its
# classes.jar into target/classes, and has Debian's aapt compile src/main/res with every AAR's res
# into R.java (app and library packages) and target/resources.ap_, the resources Robolectric loads.
set -euo pipefail
framework_res=$1
res_args=()
packages=()
mkdir -p target/classes target/generated-sources/r
for aar in target/aar-files/*.aar; do
    dir=target/aar/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (cd "$dir" && jar xf "../../../$aar")
        if [ -f "$dir/classes.jar" ]; then
            (cd target/classes && jar xf "../../$dir/classes.jar" && rm -rf META-INF)
        fi
    fi
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$framework_res" -J target/generated-sources/r -F target/resources.ap_
