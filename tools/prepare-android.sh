#!/usr/bin/env bash
# Usage: prepare-android.sh <basedir> <build-dir> <framework-res.apk>
# Input : <build-dir>/aar/<scope>/<groupId>.<artifactId>-<version>.aar  (maven-dependency-plugin copy-dependencies)
# Output: AAR classes in target/classes (main scopes) or target/test-classes (test scope),
#         R.java for the app + every library package in target/generated-sources/r,
#         target/resources.ap_ (binary resources + manifest) for Robolectric.
set -euo pipefail
BASE=$1; OUT=$2; FW=$3
GEN=$OUT/generated-sources/r
EXP=$OUT/aar-exploded
rm -rf "$GEN" "$EXP"
mkdir -p "$OUT/classes" "$OUT/test-classes" "$GEN" "$EXP"

RES=(-S "$BASE/src/main/res")     # app first = highest priority
PKGS=()
for scope in compile runtime provided system test; do
  [ -d "$OUT/aar/$scope" ] || continue
  dest=$OUT/classes; [ "$scope" = test ] && dest=$OUT/test-classes
  for aar in $(ls "$OUT/aar/$scope"/*.aar 2>/dev/null | sort); do
    d=$EXP/$scope/$(basename "$aar" .aar)
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    # 1. classes.jar + libs/*.jar -> class output dir (AARs contain no R classes)
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$dest"
    done
    [ "$scope" = test ] && continue
    # 2. collect res dir and package name for aapt
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # framework-res.apk is API 29: drop resource dirs qualified for API >= 30 (-v30.. -v99)
      find "$d/res" -mindepth 1 -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
      # aapt v1 compatibility: AAPT2 shorthand <id name=".."/> and format="" on android: attrs in styleables
      find "$d/res" -path '*/values*/*.xml' -print0 | xargs -0 -r perl -0pi -e '
        s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
        s{<id\s+name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
        s{<dimen\s+name="([^"]+)"\s*>\s*(-?[0-9.]+%p?)\s*</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;
        s{<attr\b([^>]*)>}{my $a=$1; $a =~ s/\s+format="[^"]*"// if $a =~ /name="android:/; "<attr$a>"}ge;'
      # aapt v1 cannot forward-reference ids: "@id/x" used before "@+id/x" -> make every use create it
      find "$d/res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r sed -i 's|"@id/|"@+id/|g'
      RES+=(-S "$d/res")
    fi
    p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    [ -n "$p" ] && PKGS+=("$p")
  done
done
rm -f "$OUT/classes/META-INF/MANIFEST.MF" "$OUT/test-classes/META-INF/MANIFEST.MF"
ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
APP_PKG=$(tr '\n' ' ' < "$BASE/src/main/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')

# 3. aapt v1: one R.java (app package) + resource apk

aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${RES[@]}" "${ASSETS[@]}" \
  -I "$FW" \
  -J "$GEN" \
  -F "$OUT/resources.ap_"


# 4. Library R classes: instead of aapt --extra-packages (one 2 MB R.java per library = ~15 s of javac),
#    make the app's R$<type> classes non-final and emit tiny "<lib>.R$<type> extends <app>.R$<type>" stubs.
#    Precompiled library code does getstatic <lib>/R$id.x, which the JVM resolves through the superclass.
APP_R=$GEN/${APP_PKG//.//}/R.java
sed -i 's/public static final class \([A-Za-z_]*\) {/public static class \1 {/' "$APP_R"
TYPES=$(sed -n 's/^ *public static class \([A-Za-z_]*\) {/\1/p' "$APP_R")
for p in $(printf '%s\n' "${PKGS[@]}" | sort -u); do
  [ "$p" = "$APP_PKG" ] && continue
  mkdir -p "$GEN/${p//.//}"
  { echo "package $p;"; echo "public final class R {"
    for t in $TYPES; do echo "  public static class $t extends $APP_PKG.R.$t {}"; done
    echo "}"; } > "$GEN/${p//.//}/R.java"
done
