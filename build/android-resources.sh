#!/usr/bin/env bash
# Run by Maven (generate-sources) in target/: unpacks the AARs that maven-dependency-plugin copied,
# makes R and the resource package with Debian's aapt, and puts the AARs' classes on the class paths.
set -euo pipefail
base=$1 framework=$2
rm -rf aar && mkdir -p aar classes test-classes generated-sources/r
unpack() { # $1: folder of .aar files, $2: where their classes go
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d=aar/$(basename "$f" .aar)
    mkdir -p "$d" && unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2" -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*'; done
    echo "$d"
  done
}
main=$(unpack aar-files classes)
unpack aar-test-files test-classes > /dev/null
res=() packages=()
for d in $main; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" \
  -J generated-sources/r --extra-packages "$extra" -F resources.ap_
