#!/usr/bin/env bash
# Run by Maven in generate-sources (see pom.xml): unpacks every AAR that
# dependency:build-classpath listed in target/aars.txt, puts their classes on
# the class path (target/classes), makes R for the app and each library with
# Debian's aapt, and writes the test_config that Robolectric reads.
set -euo pipefail
target=target
aars=$target/aars
rm -rf "$aars" && mkdir -p "$aars" "$target/classes" "$target/generated-sources/r" "$target/assets"
list=""
read -r list < "$target/aars.txt" || true
res_args=()
packages=()
n=0
IFS=':' read -ra paths <<< "$list"
for aar in "${paths[@]}"; do
    n=$((n + 1))
    dir=$aars/$n
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qq -o "$dir/classes.jar" -d "$target/classes"
    fi
    for jar in "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qq -o "$jar" -d "$target/classes"; fi
    done
    if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -n "$pkg" ]; then packages+=("$pkg"); fi
done
extra=$(IFS=':'; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res_args[@]}" \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_merged_assets=$PWD/$target/assets
android_custom_package=com.zalratec.disha.locator
PROPS
