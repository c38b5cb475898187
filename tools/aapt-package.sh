#!/usr/bin/env bash
# Compiles the app's res/ together with the res/ of every unpacked AAR with aapt (v1, Debian's
# package `aapt`), against Debian's framework-res.apk (API 29). Writes:
#   - GEN_DIR/<package path>/R.java for the app package, for each EXTRA_PACKAGES entry and for
#     the package of each AAR (read from its AndroidManifest.xml): all with the same ids;
#   - (folder of APK_OUT)/aapt-res/: copies of the AAR res/ folders, rewritten where aapt v1
#     cannot read what aapt2 writes (see fix_for_aapt1 below);
#   - APK_OUT: the resource package (resources.arsc, compiled XML, PNGs, binary manifest) that
#     Robolectric loads through test_config.properties (android_resource_apk).
#
#   aapt-package.sh MANIFEST APP_RES AARS_DIR GEN_DIR APK_OUT EXTRA_PACKAGES
#     MANIFEST        the app's AndroidManifest.xml (its package= is the app package)
#     APP_RES         the app's res/ folder (first -S: it wins over the libraries; among the
#                     libraries, the first in name order wins)
#     AARS_DIR        folder holding one unpacked AAR per subfolder (<name>/res, <name>/AndroidManifest.xml)
#     EXTRA_PACKAGES  colon-separated extra packages for R.java (may be empty)
# Environment: AAPT (default: aapt), FRAMEWORK_RES (default: Debian's framework-res.apk),
#   ASSETS_DIR (optional: an assets/ folder packed into APK_OUT with aapt -A; Robolectric 4.18.1
#   reads assets from the resource package, it has no separate assets key).
set -euo pipefail
MANIFEST=${1:?MANIFEST}
APP_RES=${2:?APP_RES}
AARS_DIR=${3:?AARS_DIR}
GEN_DIR=${4:?GEN_DIR}
APK_OUT=${5:?APK_OUT}
EXTRA=${6:-}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

if ! command -v "$AAPT" >/dev/null 2>&1; then
  echo "aapt-package: '$AAPT' not found; install it: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi
if [ ! -f "$FRAMEWORK_RES" ]; then
  echo "aapt-package: $FRAMEWORK_RES missing; install it: apt-get install -y android-framework-res" >&2
  exit 1
fi

# AAR res/ folders are written for aapt2. Rewrites, for aapt v1:
#   <id name="x"/>  (values shorthand of aapt2; lifecycle-runtime, lifecycle-viewmodel, savedstate)
#     -> <item type="id" name="x"/>
fix_for_aapt1() {
  local res=$1
  find "$res" -path '*/values*/*.xml' -type f -print0 |
    xargs -0 -r sed -i -e 's#<id\([[:space:]]\)#<item type="id"\1#g' -e 's#</id>#</item>#g'
}

STAGE_DIR=$(dirname "$APK_OUT")/aapt-res
rm -rf "$STAGE_DIR"
mkdir -p "$STAGE_DIR"

packages=()
[ -n "$EXTRA" ] && IFS=: read -r -a packages <<<"$EXTRA"
res_args=()
[ -d "$APP_RES" ] && res_args=(-S "$APP_RES")
shopt -s nullglob
for dir in "$AARS_DIR"/*/; do
  dir=${dir%/}
  [ -f "$dir/AndroidManifest.xml" ] || continue
  pkg=$(grep -o '[[:space:]]package="[^"]*"' "$dir/AndroidManifest.xml" | sed -n '1s/.*package="\([^"]*\)"/\1/p' || true)
  [ -n "$pkg" ] && packages+=("$pkg")
  # an AAR without resources has no res/ (or an empty one): nothing to compile, but its R is still generated
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    staged="$STAGE_DIR/$(basename "$dir")"
    mkdir -p "$staged"
    cp -r "$dir/res" "$staged/res"
    fix_for_aapt1 "$staged/res"
    res_args+=(-S "$staged/res")
  fi
done
assets_args=()
if [ -n "${ASSETS_DIR:-}" ] && [ -d "$ASSETS_DIR" ]; then
  assets_args=(-A "$ASSETS_DIR")
fi

extra_args=()
if [ ${#packages[@]} -gt 0 ]; then
  extra_args=(--extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)")
fi

rm -rf "$GEN_DIR"
mkdir -p "$GEN_DIR" "$(dirname "$APK_OUT")"
set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  "${res_args[@]}" \
  "${assets_args[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN_DIR" \
  -F "$APK_OUT" \
  "${extra_args[@]}"
