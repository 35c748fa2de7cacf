#!/bin/bash
# usage: aar-prep.sh AAR_DIR SRC_MAIN BUILD_DIR FRAMEWORK_RES_APK
# 1. unpack each AAR that maven-dependency-plugin copied to AAR_DIR/{main,test}-files
# 2. extract its classes.jar (+ libs/*.jar) into target/classes (main) or target/test-classes (test)
# 3. one aapt call: R.java for the app and every AAR package (ids agree), and the binary
#    resource APK for Robolectric; write com/android/tools/test_config.properties
set -euo pipefail
aars=$1; src=$2; out=$3; fw=$4
unpack() { # $1=files dir  $2=unpack dir  $3=classes dir
  mkdir -p "$2" "$3"
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d="$2/$(basename "$f" .aar)"
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && jar xf "$f")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$3" && jar xf "$j")
    done
  done
  rm -f "$3/META-INF/MANIFEST.MF"
}
unpack "$aars/main-files" "$aars/main" "$out/classes"
unpack "$aars/test-files" "$aars/test" "$out/test-classes"

gen=$out/generated-sources/r; cfg=$out/robolectric-config/com/android/tools
rm -rf "$gen"; mkdir -p "$gen" "$cfg"
args=(-S "$src/res")
pkgs=()
for d in "$aars"/main/*/; do
  [ -d "$d/res" ] && args+=(-S "$d/res")
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
# AAR res are written for aapt2; make them acceptable to Debian's aapt (aapt1), see aapt1-compat.py
resdirs=(); for ((i=1;i<${#args[@]};i+=2)); do resdirs+=("${args[$i]}"); done
python3 "$(dirname "$0")/aapt1-compat.py" "$aars/ids-res" "${resdirs[@]}"
args+=(-S "$aars/ids-res")
assets=()
[ -d "$src/assets" ] && assets=(-A "$src/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$src/AndroidManifest.xml" "${args[@]}" "${assets[@]}" \
  -I "$fw" -J "$gen" --extra-packages "$extra" \
  -F "$out/resources.ap_"
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$src/AndroidManifest.xml" | head -1)
cat > "$cfg/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$src/AndroidManifest.xml
android_merged_assets=$src/assets
android_custom_package=$app_pkg
PROPS
echo "aar-prep: R for $app_pkg + ${#pkgs[@]} library packages -> $gen; resources -> $out/resources.ap_"
