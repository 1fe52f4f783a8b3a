#!/usr/bin/env bash
# The Android steps Maven has no plugin for. Run by exec-maven-plugin in generate-sources,
# after maven-dependency-plugin has listed the AARs.       usage: android-prep.sh <basedir> <build dir>
# In:  <build>/aar/main.txt, <build>/aar/test.txt   AAR files, ':'-separated, in Maven's order
# Out: <build>/aar/unpacked/NNN-<name>/             each AAR unpacked
#      <build>/classes/        classes.jar (+ libs/*.jar) of the compile-scope AARs
#      <build>/test-classes/   the same for the test-scope AARs (androidx.test:monitor, ...)
#      <build>/generated-sources/aapt/              R.java for the app and every library package
#      <build>/android/resources.ap_                compiled resources + assets, read by Robolectric
#      <build>/test-classes/com/android/tools/test_config.properties   tells Robolectric where they are
set -euo pipefail

base=$1 out=$2
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install -y android-framework-res" >&2; exit 1; }

manifest=$base/src/main/AndroidManifest.xml
package_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }
pkg=$(package_of "$manifest")
gen=$out/generated-sources/aapt
apk=$out/android/resources.ap_
rm -rf "$out/aar/unpacked" "$gen"
mkdir -p "$out/aar/unpacked" "$gen" "$out/android" "$out/classes" "$out/test-classes/com/android/tools"

res_args=(-S "$base/src/main/res")   # first -S wins: the app's own resources, then the libraries'
extra=()
n=0
# unpack <list file> <classes dir> <take resources: yes|no>
unpack() {
  local list=$1 dest=$2 take_res=$3 aar dir jar
  [ -s "$list" ] || return 0
  while IFS= read -r aar || [ -n "$aar" ]; do      # the list has no final newline
    [ -n "$aar" ] || continue
    n=$((n + 1))
    dir=$out/aar/unpacked/$(printf '%03d' $n)-$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest"; fi
    done
    [ "$take_res" = yes ] || continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
    # a library with a non-empty R.txt gets an R class in its own package, same ids as the app's
    if [ -s "$dir/R.txt" ]; then extra+=("$(package_of "$dir/AndroidManifest.xml")"); fi
  done < <(tr ':' '\n' < "$list")
}
unpack "$out/aar/main.txt" "$out/classes" yes
unpack "$out/aar/test.txt" "$out/test-classes" no

opts=()
if [ -d "$base/src/main/assets" ]; then opts+=(-A "$base/src/main/assets"); fi
packages=$(printf '%s\n' "${extra[@]}" | grep -vx -e "$pkg" -e '' | sort -u | paste -sd: || true)
if [ -n "$packages" ]; then opts+=(--extra-packages "$packages"); fi

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$manifest" -I "$framework" "${res_args[@]}" "${opts[@]}" \
  -J "$gen" -F "$apk"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$apk
android_custom_package=$pkg
EOF
