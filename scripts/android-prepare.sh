#!/usr/bin/env bash
# Called by the pom (exec-maven-plugin, phase generate-sources), from the project directory.
# 1. unpacks the AARs that maven-dependency-plugin copied to target/aars/{main,test};
# 2. puts their classes.jar (and libs/*.jar) on the class path by unpacking them into
#    target/classes (main AARs) or target/test-classes (test-scope AARs, e.g. androidx.test:monitor);
# 3. compiles the app's and the main AARs' resources with aapt (v1) into target/app.ap_ and writes
#    R.java for the app package and (aapt --extra-packages) for the package of every AAR that has
#    resources into target/generated-sources/r;
# 4. writes com/android/tools/test_config.properties, with which Robolectric finds the manifest
#    and the compiled resources.
set -euo pipefail

PKG=${1:?usage: android-prepare.sh <app package> [other app package ...]}
shift
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v "$AAPT" >/dev/null || [ ! -f "$FRAMEWORK_RES" ]; then
  echo "android-prepare.sh: needs Debian's aapt and framework-res: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi

T=target
X=$T/aars/unpacked
GEN=$T/generated-sources/r
CFG=$T/generated-test-resources/robolectric/com/android/tools
rm -rf "$X" "$GEN" "$CFG"
mkdir -p "$X" "$GEN" "$CFG" "$T/classes" "$T/test-classes"

res_args=(-S src/main/res)
pkgs=("$@")
# AndroidX AARs pulled in by newer libraries (e.g. androidx.core:core:1.0.0 via play-services-basement)
# carry the very same res/ as their support-library twins (support-compat, coordinatorlayout 28.0.0);
# aapt v1 rejects the second copy of each enum/flag attr ("already defined with incompatible
# format"), so a res/ tree identical to one already passed is left out (its package still gets an R).
declare -A seen_res=()
for scope in main test; do
  dest=$T/classes; [ "$scope" = test ] && dest=$T/test-classes
  for aar in "$T/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d=$X/$scope/$(basename "$aar" .aar)
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -q -o "$j" -d "$dest" -x 'META-INF/*' 2>/dev/null || { echo "cannot unpack $j" >&2; exit 1; }
    done
    if [ "$scope" = main ]; then
      if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f | head -1)" ]; then
        h=$(cd "$d/res" && find . -type f -exec md5sum {} + | sort -k2 | md5sum | cut -d' ' -f1)
        if [ -z "${seen_res[$h]:-}" ]; then seen_res[$h]=$d; res_args+=(-S "$d/res")
        else echo "android-prepare.sh: $d/res is the same as ${seen_res[$h]}/res, not passed twice" >&2; fi
      fi
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      # an R class is needed only by AARs that have resources (non-empty R.txt)
      [ -s "$d/R.txt" ] && [ -n "$p" ] && [ "$p" != "$PKG" ] && pkgs+=("$p")
    fi
  done
done
extra=()
[ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)")

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)

set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK_RES" -J "$GEN" "${extra[@]}" \
  -F "$T/app.ap_"
set +x

base=$(pwd)
cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$T/app.ap_
android_custom_package=$PKG
PROPS
