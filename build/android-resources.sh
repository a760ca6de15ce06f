#!/usr/bin/env bash
# Unpacks each AAR, makes its resources readable by Debian's aapt, puts its classes on the class
# path, then lets aapt build R (for the app and every AAR package) and the resource package.
# usage: android-resources.sh AAR_DIR CLASSES_DIR R_DIR RESOURCES_AP
set -euo pipefail
aar=$1 out=$2 gen=$3 apk=$4
rm -rf "$aar/x" "$gen"
mkdir -p "$aar/x" "$gen" "$out"
ress=() pkgs=()
for f in "$aar"/*.aar; do
  d=$aar/x/$(basename "$f" .aar)
  mkdir -p "$d" && unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
  # Kotlin finds a library's top-level functions through its module file.
  [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" 'META-INF/*.kotlin_module' -d "$out" 2>/dev/null || true; }
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/*'; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
      -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' -e '/android:lStar/d' {} +
    find "$d/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
    ress+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$apk" \
  -S src/main/res "${ress[@]}" "${assets[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
