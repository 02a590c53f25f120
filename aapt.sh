#!/usr/bin/env bash
# Called by Maven (pom.xml) before compiling: unpacks the AARs that Maven copied, puts their
# classes on the class paths and runs Debian's aapt on the app's resources and theirs, making R for
# every package and the resource APK that Robolectric reads.
set -euo pipefail
dir=$1 classes=$2 testClasses=$3
rm -rf "$dir/unpacked" "$dir/r"
mkdir -p "$dir/unpacked" "$dir/r" "$classes" "$testClasses/com/android/tools"
res=() packages=()
for aar in "$dir"/main-aars/*.aar "$dir"/test-aars/*.aar; do
    out="$dir/unpacked/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$out"
    case "$aar" in
        */test-aars/*) target=$testClasses ;;
        *) target=$classes ;;
    esac
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target" -x 'META-INF/*'; fi
    done
    if [ "$target" = "$classes" ] && [ -d "$out/res" ]; then
        # aapt 1 reads an id only as <item type="id">
        sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' "$out"/res/values/*.xml
        res+=(-S "$out/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$dir/r" -F "$dir/resources.ap_"
cat > "$testClasses/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$dir/resources.ap_
android_merged_manifest=src/main/AndroidManifest.xml
android_custom_package=com.talvenix.multtable
PROPS
