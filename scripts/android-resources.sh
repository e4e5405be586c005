#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): puts the classes of each AAR on the class path,
# links the resources with Debian's aapt into R sources and a resource package, and writes the
# config by which Robolectric finds the app.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar-res" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/aar-res" "$t/generated-sources/r" src/main/assets
res_args=(-S src/main/res)
packages=()
for aar in "$t"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dest="$t/classes"
    case "$name" in androidx.test.*) dest="$t/test-classes";; esac
    tmp=$(mktemp -d)
    unzip -qo "$aar" -d "$tmp"
    [ -f "$tmp/classes.jar" ] && unzip -qo "$tmp/classes.jar" -d "$dest"
    if [ "$dest" = "$t/classes" ]; then
        if [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
            mv "$tmp/res" "$t/aar-res/$name"
            res_args+=(-S "$t/aar-res/$name")
        fi
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -n 1)
        if [ -s "$tmp/R.txt" ] && [ "$pkg" != "me.grantland.widget" ]; then
            packages+=("$pkg")
        fi
    fi
    rm -rf "$tmp"
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=evrarix.couplephotosuit
PROPS
