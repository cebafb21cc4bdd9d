#!/usr/bin/env bash
# Makes the R classes and resources.ap_ with Debian's aapt from the app's res and the AARs' res.
# The support library's res comes first: with --auto-add-overlay the first -S wins.
set -euo pipefail
base="$1"; extra="$2"
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
libs=()
packages=()
for dir in $(ls -d "$target"/aar/main/com.android.support.* "$target"/aar/main/android.arch.* 2>/dev/null) \
           $(ls -d "$target"/aar/main/* | grep -v -e /com.android.support. -e /android.arch.); do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && libs+=("$dir/res")
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && packages+=("$pkg")
done
stamp="$target/aar/main/.res-fixed"
if [ ! -f "$stamp" ]; then
  java "$base/tools/Aapt1ResFix.java" "${libs[@]}"
  touch "$stamp"
fi
args=()
for r in "${libs[@]}"; do args+=(-S "$r"); done
[ -d "$base/src/main/assets" ] && args+=(-A "$base/src/main/assets")
all=$(printf '%s:' "${packages[@]}")"$extra"
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${args[@]}" \
  -I "$framework" --extra-packages "$all" -F "$target/resources.ap_"
