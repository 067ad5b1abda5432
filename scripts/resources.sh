#!/usr/bin/env bash
# Unpacks the support library AARs (classes into target/classes, res/ folders for aapt) and runs aapt,
# which makes com.valbevan.laviewpatrol.R (final ids) and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/aar" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
	[ -e "$aar" ] || continue
	dir=$target/aar/$(basename "$aar" .aar)
	if [ ! -d "$dir" ]; then
		mkdir -p "$dir"
		unzip -q -o "$aar" -d "$dir"
		if [ -f "$dir/classes.jar" ]; then
			(cd "$target/classes" && unzip -q -o "$dir/classes.jar")
		fi
	fi
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		res_args+=(-S "$dir/res")
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
	fi
done

extra=()
if [ ${#packages[@]} -gt 0 ]; then
	extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi

aapt package -f -m --auto-add-overlay \
	-M src/main/AndroidManifest.xml \
	-S src/main/res "${res_args[@]}" \
	"${extra[@]}" \
	-I "$framework" \
	-J "$target/generated-sources/r" \
	-F "$target/resources.ap_"

# BuildConfig.java and Manifest.java of the first commit stay; aapt's copy is not compiled.
rm -f "$target/generated-sources/r/com/valbevan/laviewpatrol/Manifest.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_custom_package=com.valbevan.laviewpatrol
PROPS
