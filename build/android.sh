#!/usr/bin/env bash
# Android build steps Maven has no plugin for: copies the sources the build takes (all of src/main/java
# but the files named in the pom's dd.excluded list), unpacks the AARs that Maven copied (their classes
# onto the class path), and makes R.java and resources.ap_ with Debian's aapt.
set -euo pipefail
B=$1; EXCLUDED=${2:-}
cd "$(dirname "$0")/.."
rm -rf "$B/src-main" && mkdir -p "$B/src-main" && cp -r src/main/java/. "$B/src-main/"
for f in $EXCLUDED; do rm -f "$B/src-main/$f"; done
mkdir -p "$B/classes" "$B/test-classes" "$B/generated-sources/r" "$B/android"
res=(); pkgs=()
for scope in main test; do
  out=$B/classes; [ $scope = test ] && out=$B/test-classes
  for aar in "$B"/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    d=$B/aar/unpacked/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then
      mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
      # constraintlayout re-declares the format of android: attributes, which aapt 1 refuses
      find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's/(<attr) format="[^"]*" (name="android:)/\1 \2/g' {} + 2>/dev/null || true
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$out"; done
    if [ $scope = main ] && [ -d "$d/res" ]; then
      res+=(-S "$d/res")
      if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
      fi
    fi
  done
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$B/generated-sources/r" -F "$B/android/resources.ap_" -S src/main/res "${res[@]}" \
  --extra-packages "$extra" "${assets[@]}"
