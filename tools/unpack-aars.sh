#!/usr/bin/env bash
# Unpacks every AAR in AAR_DIR:
#   - whole AAR (AndroidManifest.xml, res/, R.txt, classes.jar, libs/...) into OUT_DIR/<aar name>/
#   - classes.jar and libs/*.jar of each AAR into CLASSES_DIR (the module's target/classes),
#     so the AAR classes become an ordinary class-path entry of this module.
# OUT_DIR and CLASSES_DIR are deleted first (CLASSES_DIR must hold nothing else: the module has
# no sources of its own).
# Extracts with `unzip` when it is installed (fast), else with the JDK's `jar` tool (passed as
# JAR_TOOL; one JVM start per archive, about 6 s more for 24 AARs), so nothing beyond the JDK is needed.
#
#   unpack-aars.sh JAR_TOOL AAR_DIR OUT_DIR CLASSES_DIR
set -euo pipefail
JAR=${1:?JAR_TOOL}
AAR_DIR=$(cd "${2:?AAR_DIR}" && pwd)
# both outputs are wiped first: no stale unpacked AAR or class survives a version change
rm -rf "${3:?OUT_DIR}" "${4:?CLASSES_DIR}"
mkdir -p "$3" "$4"
OUT=$(cd "$3" && pwd)
CLASSES=$(cd "$4" && pwd)

# extract ARCHIVE into DIR (which exists)
extract() {
  if command -v unzip >/dev/null 2>&1; then
    unzip -q -o "$1" -d "$2"
  else
    (cd "$2" && "$JAR" xf "$1")
  fi
}

shopt -s nullglob
aars=("$AAR_DIR"/*.aar)
if [ ${#aars[@]} -eq 0 ]; then
  echo "unpack-aars: no .aar in $AAR_DIR" >&2
  exit 1
fi
for aar in "${aars[@]}"; do
  name=$(basename "$aar" .aar)
  dir="$OUT/$name"
  mkdir -p "$dir"
  # the native libraries (jni/) are of no use on the JVM: React Native's are most of its size
  if command -v unzip >/dev/null 2>&1 && unzip -l "$aar" 'jni/*' >/dev/null 2>&1; then
    unzip -q -o "$aar" -d "$dir" -x 'jni/*'
  else
    extract "$aar" "$dir"
  fi
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$j" ] || continue
    extract "$j" "$CLASSES"
  done
done
# manifests of the merged jars mean nothing here
rm -f "$CLASSES/META-INF/MANIFEST.MF"
echo "unpack-aars: ${#aars[@]} AARs unpacked into $OUT, classes into $CLASSES"
