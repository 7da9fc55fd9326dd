#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class path and compiles the app's and the AARs' resources with
# Debian's aapt into R classes (generated-sources/r) and the resources apk that Robolectric reads.
# Arguments: the build directory, the aapt binary, framework-res.apk.
set -euo pipefail
T=$1; AAPT=$2; FRAMEWORK=$3
BASE=$(cd "$(dirname "$0")/.." && pwd)
X=$T/aar-x
mkdir -p "$X" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

unpack() { # $1 aar, $2 folder
  [ -d "$2" ] || { mkdir -p "$2"; unzip -qo "$1" -d "$2"; }
}
jars() { # $1 folder, $2 destination, $3 unzip's overwrite flag
  for j in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -q "$3" "$j" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]
  done
  return 0
}

if [ ! -f "$X/.done" ]; then
  for a in "$T"/aar/main/*.aar; do unpack "$a" "$X/main/$(basename "$a" .aar)"; done
  # support AARs first, androidx last without overwriting, so the support copies of shared classes win
  for d in "$X"/main/*/; do if ! grep -q 'package="androidx' "$d/AndroidManifest.xml"; then jars "$d" "$T/classes" -o; fi; done
  for d in "$X"/main/*/; do if grep -q 'package="androidx' "$d/AndroidManifest.xml"; then jars "$d" "$T/classes" -n; fi; done
  for a in "$T"/aar/test/*.aar; do
    n=$(basename "$a" .aar); if [ -f "$T/aar/main/$n.aar" ]; then continue; fi
    unpack "$a" "$X/test/$n"; jars "$X/test/$n" "$T/test-classes" -n
  done
  touch "$X/.done"
fi

# aapt 1: the first -S wins, so the app's res goes first; androidx res stays out (it clashes with support's attrs)
args=(-S "$BASE/src/main/res"); pkgs=()
for d in "$X"/main/*/; do
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  case "$p" in androidx*) continue ;; esac
  [ -d "$d/res" ] && args+=(-S "$d/res") && pkgs+=("$p")
done
assets=()
[ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" "${args[@]}" "${assets[@]}" \
  -J "$T/generated-sources/r" -F "$T/app.apk"
