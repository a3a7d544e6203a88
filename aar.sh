#!/bin/bash
# Unpacks the aars that maven-dependency-plugin copied to target/aar: their classes go on the
# class path (target/classes, or target/test-classes for those in aar/test), and aapt builds R
# and the resource apk that Robolectric reads from the app's resources and theirs.
set -e
cd "$(dirname "$0")"
res=() packages=
for aar in target/aar/*.aar target/aar/test/*.aar; do
    dir=${aar%.aar}
    unzip -qo "$aar" -d "$dir"
    if [[ $aar == */test/* ]]; then
        unzip -qo "$dir/classes.jar" -d target/test-classes
        continue
    fi
    unzip -qo "$dir/classes.jar" -d target/classes
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "${packages#:}" -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_
