#!/usr/bin/env bash
# Makes the AARs that maven-dependency-plugin copied to $T/aars usable by plain Maven:
# their classes go into target/classes, and one Debian aapt run over the app's res
# plus every AAR's res writes R.java (for the app and each library) and the resource APK.
# Usage: build/aar.sh <target dir> <generated R source dir>   (run from the project root)
set -euo pipefail
T=$(realpath "$1"); GEN=$2; U=$T/aar-unpacked
rm -rf "$U" "$GEN"; mkdir -p "$U" "$GEN" "$T/classes" "$T/test-classes"

res=(-S src/main/res) pkgs=()
for aar in "$T"/aars/*.aar; do
  d=$U/$(basename "$aar" .aar); mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qo "$jar" -d "$T/classes"
  done
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
  [ -d "$d/res" ] || continue
  # Forms the API-29 aapt rejects: <id name=>, format= on android: attrs, forward "@id/ refs.
  find "$d/res" -name '*.xml' -exec sed -i -E \
    -e 's#<id name=#<item type="id" name=#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#"@id/#"@+id/#g' {} +
  res+=(-S "$d/res")
done

assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" "${assets[@]}" \
  --extra-packages "$extra" -J "$GEN" -F "$T/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_resource_apk=$T/resources.ap_
android_custom_package=ru.dalnedor.lapetite
PROPS
echo "aar.sh: $(ls "$T"/aars/*.aar | wc -l) AARs, R.java for the app and ${#pkgs[@]} library packages"
