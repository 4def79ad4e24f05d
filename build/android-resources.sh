#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar: their classes.jar into target/classes (the
# compile and test class path), their res/ into Debian's aapt beside src/main/res. aapt makes R
# for the app and for each library package, and the resource table that Robolectric loads.
set -euo pipefail
base=$1
target=$2
exploded=$target/aar-exploded
rm -rf "$exploded" "$target/generated-sources/r"
mkdir -p "$exploded" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

res=()
packages=()
for aar in $(cd "$target/aar" && find . -name '*.aar' | sort); do
    dir=$exploded/${aar%.aar}
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$target/aar/$aar")
    if [ -f "$dir/classes.jar" ]; then
        (cd "$target/classes" && jar xf "$dir/classes.jar")
    fi
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
rm -rf "$target/classes/META-INF"

aapt package -f --auto-add-overlay -m \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$base/src/main/res" "${res[@]}" \
    --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=ks.voyastic.com.prestoks
PROPS
