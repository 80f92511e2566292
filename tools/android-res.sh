#!/usr/bin/env bash
# Android resource step for a Maven-only build (run by exec-maven-plugin in generate-sources).
#  1. extracts every AAR that maven-dependency-plugin copied to target/aar/{main,test}:
#     classes.jar (+ libs/*.jar) -> target/classes (main AARs) or target/test-classes (test-only AARs)
#  2. copies each AAR's res/ and rewrites what Debian's aapt (Android 10) cannot read
#     (<id name=".."/> tags; android: attrs newer than framework-res.apk API 29)
#  3. one aapt run: R.java for the app + every library package (same ids) and a resource APK
#  4. writes com/android/tools/test_config.properties for Robolectric (binary resources mode)
# Usage: android-res.sh <basedir> <app-package>
set -euo pipefail
export LC_ALL=C

BASE=$(cd "${1:?basedir}" && pwd)
PKG=${2:?app package}
T=$BASE/target
AAPT=${AAPT:-aapt}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MAIN_AARS=$T/aar/main      # AARs in compile/runtime scope
ALL_AARS=$T/aar/test       # every AAR, test scope included
X=$T/aar-x                 # extracted AARs
RES=$T/aar-res             # sanitized copies of library res/
GEN=$T/generated-sources/aapt
OUT=$T/robolectric
MANIFEST=$BASE/src/main/AndroidManifest.xml
[ -f "$BASE/src/test/AndroidManifest.xml" ] && MANIFEST=$BASE/src/test/AndroidManifest.xml

command -v "$AAPT" >/dev/null || { echo "android-res: '$AAPT' not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FW" ] || { echo "android-res: $FW missing (apt-get install android-framework-res)" >&2; exit 1; }

unz() { # unz <zip> <dir>: unzip if present (fast), else the JDK's jar tool
  mkdir -p "$2"
  if [ "${UNZIP:-unzip}" != none ] && command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

rm -rf "$X" "$RES" "$GEN" "$OUT"
mkdir -p "$X" "$RES" "$GEN" "$OUT" "$T/classes" "$T/test-classes/com/android/tools"

# framework attrs aapt knows (API 29)
"$AAPT" dump resources "$FW" 2>/dev/null \
  | sed -nE 's#.*spec resource 0x0101[0-9a-f]+ android:attr/([A-Za-z0-9_]+).*#\1#p' | sort -u > "$OUT/fw-attrs.txt"

SDIRS=()
PKGS=()
: > "$OUT/dropped-attrs.txt"
for aar in "$ALL_AARS"/*.aar; do
  n=$(basename "$aar" .aar)
  d=$X/$n
  unz "$aar" "$d"
  if [ -f "$MAIN_AARS/$n.aar" ]; then dest=$T/classes; else dest=$T/test-classes; fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unz "$j" "$dest"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$RES/$n"
    SDIRS+=(-S "$RES/$n")
    p=$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "$PKG" ] && PKGS+=("$p")
  fi
done
rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"

# --- sanitize library res for aapt v1 ---
# (a) aapt2-only <id name="x"/> -> <item type="id" name="x"/>
find "$RES" -path '*/values*' -name '*.xml' -print0 \
  | xargs -0 -r sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
# (b) android:X attrs unknown to API-29 framework-res (e.g. android:lStar, API 31)
grep -rhoE '(android:[A-Za-z0-9_]+=|name="android:[A-Za-z0-9_]+")' "$RES" 2>/dev/null \
  | sed -E 's/name="android:([^"]+)"/\1/; s/android:([^=]+)=/\1/' | sort -u > "$OUT/used-attrs.txt"
comm -23 "$OUT/used-attrs.txt" "$OUT/fw-attrs.txt" > "$OUT/unknown-attrs.txt"
while read -r a; do
  [ -n "$a" ] || continue
  echo "android-res: dropping android:$a (not in API-29 framework-res)" >&2
  for f in $(grep -rl "android:$a\b" "$RES"); do
    # record <declare-styleable> S that contained it (for the R alias below), then drop the item
    awk -v a="$a" '/<declare-styleable/ { match($0, /name="[^"]+"/); s = substr($0, RSTART+6, RLENGTH-7) }
                   $0 ~ "<attr name=\"android:" a "\"" { print s, a }' "$f" >> "$OUT/dropped-attrs.txt"
    sed -i -E "/<attr name=\"android:$a\"[^>]*\/>/d; /<item name=\"android:$a\">.*<\/item>/d; s/[[:space:]]android:$a=\"[^\"]*\"//g" "$f"
  done
done < "$OUT/unknown-attrs.txt"

# --- one aapt run: R.java for app + all library packages (consistent ids) + resource APK ---
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
APP_RES=()
[ -d "$BASE/src/main/res" ] && APP_RES=(-S "$BASE/src/main/res")
# merged assets: app assets win over library assets (aapt v1 takes a single -A dir)
ASSETS=()
if [ -d "$BASE/src/main/assets" ] || ls -d "$X"/*/assets >/dev/null 2>&1; then
  mkdir -p "$OUT/assets"
  for a in "$X"/*/assets; do [ -d "$a" ] && cp -rn "$a"/. "$OUT/assets"/; done
  [ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets"/. "$OUT/assets"/
  ASSETS=(-A "$OUT/assets")
fi
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${APP_RES[@]}" "${SDIRS[@]}" "${ASSETS[@]}" \
  -I "$FW" --extra-packages "$EXTRA" \
  -J "$GEN" -F "$OUT/resources.apk"

# R alias for each dropped styleable attr: S_android_X -> index of S_X (if the styleable has one)
while read -r s a; do
  [ -n "$s" ] || continue
  find "$GEN" -name R.java -print0 | xargs -0 sed -i -E \
    "s/^([[:space:]]*)public static (final )?int ${s}_${a} *= *([0-9]+);/&\n\1public static \2int ${s}_android_${a} = \3;/"
done < <(sort -u "$OUT/dropped-attrs.txt")

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.apk
android_custom_package=$PKG
EOF
echo "android-res: $(find "$GEN" -name R.java | wc -l) R classes, $(ls "$ALL_AARS"/*.aar | wc -l) AARs, apk $OUT/resources.apk"
