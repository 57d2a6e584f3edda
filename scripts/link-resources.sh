#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the support library's AARs, puts their
# classes where javac and the tests see them, and links the resources with Debian's aapt into
# R.java (the app's package and each library's) and target/resources.ap_ for Robolectric.
set -euo pipefail
target=$1
generated=$2
base=$(cd "$(dirname "$0")/.." && pwd)

# unpack KIND CLASSES: each AAR of target/aar/KIND into its own folder, its jars into CLASSES
unpack() {
  for aar in "$target/aar/$1"/*.aar; do
    [ -f "$aar" ] || continue
    dir="$target/aar/unpacked/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
    done
    echo "$dir"
  done
}

mkdir -p "$target/classes" "$target/test-classes" "$generated"
unpack test "$target/test-classes" > /dev/null
resources=(-S "$base/src/main/res")
packages=()
for dir in $(unpack main "$target/classes"); do
  [ -d "$dir/res" ] && resources+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done

aapt package -f -m --auto-add-overlay \
  --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" \
  -M "$base/src/main/AndroidManifest.xml" "${resources[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$generated" -F "$target/resources.ap_"
