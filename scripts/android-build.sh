#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): fetches the Cordova sources from npm,
# puts the classes of the AARs that copy-dependencies left in target/aar on the class paths, and runs
# aapt once to make R for the app, com.midavel.android, com.midavel.push and each library.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)

# Cordova 8.1.0 and its camera and whitelist plugins, as npm serves them.
mkdir -p "$target/npm"
for pkg in cordova-android@8.1.0 cordova-plugin-camera@4.1.0 cordova-plugin-whitelist@1.3.4; do
    dir="$target/npm/${pkg%@*}"
    if [ ! -d "$dir" ]; then
        tgz=$(cd "$target/npm" && npm pack --silent "$pkg" | tail -n 1)
        mkdir -p "$dir" && tar xzf "$target/npm/$tgz" -C "$dir" --strip-components=1
    fi
done

# One source root for Cordova, the plugins' files under their packages' folders.
src="$target/cordova-src"
if [ ! -d "$src" ]; then
    mkdir -p "$src/org/apache/cordova/camera" "$src/org/apache/cordova/whitelist"
    cp -r "$target/npm/cordova-android/framework/src/." "$src/"
    cp "$target/npm/cordova-plugin-camera/src/android/"*.java "$src/org/apache/cordova/camera/"
    cp "$target/npm/cordova-plugin-whitelist/src/android/"*.java "$src/org/apache/cordova/whitelist/"
fi

# AAR classes into the class paths; main AARs' res for aapt.
res_args=() packages=(com.midavel.android com.midavel.push)
for scope in main test; do
    out="$target/classes"; [ "$scope" = test ] && out="$target/test-classes"
    mkdir -p "$out"
    for aar in "$target/aar/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$target/aar-unpacked/$scope/$(basename "$aar" .aar)"
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            # exit 11: a jar that holds nothing but META-INF
            [ ! -e "$jar" ] || unzip -qqo "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]
        done
        if [ "$scope" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done

# Assets: the project's own, and cordova.js for the pages' __deviceload__/ requests.
rm -rf "$target/assets" && mkdir -p "$target/assets/scripts"
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$target/assets/"
cp "$target/npm/cordova-android/bin/templates/project/assets/www/cordova.js" "$target/assets/scripts/cordova.js"

gen="$target/generated-sources/r"
rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -A "$target/assets" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" -F "$target/resources.ap_"
# The first commit holds its own Manifest.java.
find "$gen" -name Manifest.java -delete

mkdir -p "$target/test-classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' \
    "$target/resources.ap_" "$base/src/main/AndroidManifest.xml" \
    > "$target/test-classes/com/android/tools/test_config.properties"

# The tests' hosts file: src/test/resources/hosts, and the https hosts that the sign-up calls name,
# read from their sources, on this machine too (the stand-in portal's TLS port).
{
    cat "$base/src/test/resources/hosts"
    echo "127.0.0.1 $(grep -ohE 'https://[^/"]+' "$base"/src/main/java/com/midavel/android/auth/SignUp*.java | cut -d/ -f3 | sort -u | tr '\n' ' ')"
} > "$target/hosts"
