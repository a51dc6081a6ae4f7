#!/bin/bash
# Run by Maven (generate-sources): unpacks the AARs' classes, makes R.java and the resource apk with
# Debian's aapt from src/main/res and the AARs' res/, and tells Robolectric where they are.
set -e
t=$PWD/target
res=() packages=()
for scope in compile test; do
    classes=$t/classes; [ $scope = test ] && classes=$t/test-classes
    for aar in "$t"/aars/$scope/*.aar; do
        d=$t/aars/unpacked/$(basename "$aar" .aar)
        mkdir -p "$d" "$classes"
        unzip -qo "$aar" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$classes" -x 'META-INF/*'
        [ $scope = test ] && continue
        [ -d "$d/res" ] && res+=(-S "$d/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    done
done
mkdir -p "$t/r" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.lanneno.becker
EOF
