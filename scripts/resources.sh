#!/usr/bin/env bash
# Makes R (the app's and every AAR's package) and target/resources.ap_ (with the AARs' assets)
# with Debian's aapt.
# Called by the pom, with the build folder, after the AARs are unpacked into <build>/aars/.
set -euo pipefail
build=$(realpath "${1:-target}")
cd "$(dirname "$0")/.."
aars=$build/aars
out=$build/generated-sources/r
rm -rf "$out"; mkdir -p "$out"
res=(-S src/main/res)
assets=$build/assets
rm -rf "$assets"; mkdir -p "$assets"
packages=()
for dir in "$aars"/*/; do
  name=$(basename "$dir")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
  case "$name" in
    # the same attributes as the support libraries' in another format: their R comes from the
    # support resources through --extra-packages
    androidx.core.core|androidx.coordinatorlayout.coordinatorlayout) continue ;;
  esac
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$assets/"
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" -A "$assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$out" -F "$build/resources.ap_"
