#!/usr/bin/env bash
# Does the Android steps Maven cannot: puts AAR classes on the class path, runs aapt
# (R.java for the app and every library package + a resources apk), and writes the
# Robolectric build-system config. Called by exec-maven-plugin in generate-sources,
# after maven-dependency-plugin copied the AARs into target/aars/{main,test}.
set -euo pipefail
shopt -s nullglob
BASE=$(cd "${1:-.}" && pwd)
T=$BASE/target
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml

pkg_of() { grep -o 'package="[^"]*"' "$1" | head -1 | cut -d'"' -f2; }
unjar() { unzip -qo "$1" -d "$2"; }
APP_PKG=$(pkg_of "$MANIFEST")

# 1. Unzip each AAR (copied by maven-dependency-plugin into target/aars/{main,test}), then
#    its classes.jar (+ libs/*.jar): main-scope ones into target/classes (compile + test
#    class path), test-only ones (androidx.test:monitor, ...) into target/test-classes.
mkdir -p "$T/classes" "$T/test-classes"
res_args=()
pkgs=()
for aar in "$T"/aars/main/*.aar; do
  d=${aar%.aar}/
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] && unjar "$j" "$T/classes"
  done
  [ -d "$d"res ] && res_args+=(-S "${d}res")
  p=$(pkg_of "$d"AndroidManifest.xml)
  [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && pkgs+=("$p")
done
for aar in "$T"/aars/test/*.aar; do
  [ -f "$T/aars/main/$(basename "$aar")" ] && continue   # already on the main class path
  d=${aar%.aar}/
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] && unjar "$j" "$T/test-classes"
  done
done
rm -rf "$T/classes/META-INF" "$T/test-classes/META-INF"   # libraries' version/proguard files

# 2. aapt: app res first (it wins), library res as overlays; R.java for the app package
#    (constant ids, so switch/case works) and for each library package (--extra-packages).
EXTRA=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
GEN=$T/aapt-gen
rm -rf "$GEN" && mkdir -p "$GEN"
assets_args=()
[ -d "$BASE/src/main/assets" ] && assets_args=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -S "$BASE/src/main/res" "${res_args[@]}" \
  "${assets_args[@]}" \
  -I "$FRAMEWORK_RES" \
  --extra-packages "$EXTRA" \
  -J "$GEN" \
  -F "$T/app-res.apk"

# 3. Only R.java goes on the compile path: aapt also writes <pkg>/Manifest.java when the
#    manifest declares a custom <permission>, which clashes with the app's own Manifest.java.
rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
(cd "$GEN" && find . -name R.java -exec cp --parents {} "$T/generated-sources/r" \;)

# 4. Robolectric "build system API" config, read from the test class path.
CFG=$T/generated-test-resources/robolectric/com/android/tools
mkdir -p "$CFG"
cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/app-res.apk
android_custom_package=$APP_PKG
PROPS
echo "android-res: app=$APP_PKG, $(echo "$EXTRA" | tr ':' '\n' | wc -l) library packages, apk=$T/app-res.apk"
