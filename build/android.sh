#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (their classes onto the class path, their res for aapt),
# then runs Debian's aapt to make R and target/resources.ap_, and writes the config that
# Robolectric reads to find them. Usage: build/android.sh <target dir> <R source dir>
set -euo pipefail
target=$1
gen=$2
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools" "$target/aars/unpacked"

res_args=()
unpack() { # unpack <aar> <classes dir>
    local name dir
    name=$(basename "$1" .aar)
    dir="$target/aars/unpacked/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$1" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then
            unzip -q -o "$jar" -d "$2" -x 'META-INF/*' >/dev/null || [ $? = 11 ] # 11: an empty jar
        fi
    done
    if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
}

for aar in "$target"/aars/main/*.aar; do
    unpack "$aar" "$target/classes"
done
for aar in "$target"/aars/test/*.aar; do
    [ -f "$target/aars/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" \
    -A src/main/assets \
    --extra-packages android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview:android.support.v7.cardview:android.support.compat:android.support.coordinatorlayout:android.support.mediacompat:android.support.transition:com.yalantis.ucrop:com.google.android.gms \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=video.AnimatedText.hypetext.animatedtype
EOF
