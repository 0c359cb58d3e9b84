#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (classes into target/classes, test-only ones into
# target/test-classes), makes R for the app and each library with Debian's aapt, and writes the
# config that Robolectric reads to find the resources.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/aars $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/assets
runtime=$(tr ':' '\n' < $t/aar-runtime.txt)
res=() pkgs=()
for aar in $(tr ':' '\n' < $t/aar-test.txt); do
    d=$t/aars/$(basename "$aar" .aar)
    out=$t/test-classes
    grep -qxF "$aar" <<< "$runtime" && out=$t/classes
    if [ ! -d "$d" ]; then
        unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d $out
        done
        [ -d "$d/assets" ] && cp -r "$d/assets/." $t/assets/
    fi
    [ $out = $t/classes ] || continue
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
[ -d src/main/assets ] && cp -r src/main/assets/. $t/assets/
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A $t/assets -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$t/assets
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.belrilix
PROPS
