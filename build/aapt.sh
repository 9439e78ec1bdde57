#!/usr/bin/env bash
# Unpacks the AndroidX AARs (classes onto the class paths, res/ for aapt) and runs Debian's aapt:
# R for the app and each library into target/generated-sources/r, the resource package for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
res=() pkgs=()
for aar in "$T"/aar/*.aar; do
	name=$(basename "$aar" .aar)
	dir="$T/aar-x/$name"
	unzip -q -o "$aar" -d "$dir"
	case "$name" in
		monitor-*|espresso-*) out="$T/test-classes" ;;
		*) out="$T/classes"
		   if [ -d "$dir/res" ]; then
		   	find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
		   	res+=(-S "$dir/res")
		   fi
		   pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)") ;;
	esac
	[ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
	-S src/main/res "${res[@]}" --extra-packages "$extra" -I "$FRAMEWORK" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.obveza.fibees
PROPS
