#!/usr/bin/env bash
# Run by Maven (pom.xml). "resources": unpacks the AARs that target/aar holds onto the class path, copies the
# haar cascades in as raw resources, makes R for the app and the AARs' packages and the resource apk that
# Robolectric reads. "native": builds the JNI library selfie_module against Debian's OpenCV.
set -euo pipefail
target=$PWD/target

case "$1" in
resources)
    rm -rf "$target/aar-unpacked" "$target/raw"
    mkdir -p "$target/aar-unpacked" "$target/classes" "$target/generated-sources/r" "$target/raw/raw" "$target/test-classes/com/android/tools"
    res_args=(-S src/main/res)
    packages=()
    for aar in "$target"/aar/*.aar; do
        dir=$target/aar-unpacked/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
        done
        if [ -d "$dir/res" ]; then
            res_args+=(-S "$dir/res")
            packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
        fi
    done
    cp /usr/share/opencv4/haarcascades/haarcascade_frontalface_alt.xml \
       /usr/share/opencv4/haarcascades/haarcascade_eye_tree_eyeglasses.xml "$target/raw/raw/"
    res_args+=(-S "$target/raw")
    aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
        -I /usr/share/android-framework-res/framework-res.apk \
        --extra-packages "$(IFS=:; echo "${packages[*]}")" \
        -J "$target/generated-sources/r" -F "$target/app.ap_"
    cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
android_custom_package=com.pelrozo.supernatural
EOF
    ;;
native)
    java_home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
    mkdir -p "$target/native"
    g++ -O2 -std=c++17 -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" \
        $(pkg-config --cflags opencv4) src/main/jni/selfie_module.cpp -o "$target/native/libselfie_module.so" \
        -lopencv_objdetect -lopencv_imgproc -lopencv_core
    ;;
esac
