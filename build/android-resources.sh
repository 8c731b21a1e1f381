#!/bin/bash
# Unpacks the AAR dependencies onto the class paths, compiles the app's resources with Debian's
# aapt (R classes for the app and the libraries that need theirs) and tells Robolectric where the
# compiled resources are. Called by Maven in generate-sources with the build directory.
set -euo pipefail
T="$1"
BASE="$(cd "$(dirname "$0")/.." && pwd)"
X="$T/aar-x"
mkdir -p "$X" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

unpack() { # aar, class output dir
    local name dir
    name="$(basename "$1" .aar)"
    dir="$X/$name"
    if [ ! -f "$dir/.done" ] || [ "$1" -nt "$dir/.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "$1")
        if [ -d "$dir/res" ]; then # aapt v1 reads AAPT2-era library resources after these patches
            find "$dir/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
                -e 's#<id name="([^"]+)" */>#<item name="\1" type="id"/>#g' \
                -e 's#(<attr name="android:[^"]+") format="[^"]+"#\1#g' \
                -e 's#<attr format="[^"]+" (name="android:)#<attr \1#g' \
                -e 's#"@id/#"@+id/#g'
        fi
        touch "$dir/.done"
    fi
    [ "$2/.aar-$name" -nt "$dir/.done" ] && return 0
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$2" && jar xf "$jar")
    done
    touch "$2/.aar-$name"
}

RES=(); PKGS="com.baidu.ocr.ui:com.umeng.umzid"
for aar in "$T"/aars/main/*.aar; do
    unpack "$aar" "$T/classes"
    dir="$X/$(basename "$aar" .aar)"
    if [ -d "$dir/res" ]; then
        RES+=(-S "$dir/res")
        pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
        if [ -f "$dir/classes.jar" ] && { unzip -p "$dir/classes.jar" 2>/dev/null || true; } | grep -aq "${pkg//.//}/R\\$"; then
            PKGS="$PKGS:$pkg"
        fi
    fi
done
for aar in "$T"/aars/test/*.aar; do
    [ -e "$T/aars/main/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done

STAMP="$T/resources.ap_"
if [ ! -f "$STAMP" ] || [ -n "$(find "$BASE/src/main/res" "$BASE/src/main/AndroidManifest.xml" "$BASE/src/main/assets" "$0" -newer "$STAMP" 2>/dev/null | head -1)" ]; then
    rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
    ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
    aapt package -f -m --auto-add-overlay --no-version-vectors \
        -M "$BASE/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
        -S "$BASE/src/main/res" "${RES[@]}" "${ASSETS[@]}" \
        -J "$T/generated-sources/r" --extra-packages "$PKGS" -F "$STAMP.tmp"
    mv "$STAMP.tmp" "$STAMP"
fi
echo "android_resource_apk=$(cd "$T" && pwd)/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
