#!/usr/bin/env bash
# Android part of the Maven build; exec-maven-plugin runs it in generate-sources (see pom.xml).
# In:  target/aars/{main,test}/*.aar   (maven-dependency-plugin, phase initialize)
#      src/main/AndroidManifest.xml, src/main/res, src/main/assets (optional)
# Out: target/classes, target/test-classes   <- classes.jar + libs/*.jar of every AAR
#      target/resources.ap_                  <- app + library resources linked by aapt (Robolectric loads it)
#      target/classes/**/R*.class            <- R of the app (from aapt) and of every AAR package
#      target/test-classes/com/android/tools/test_config.properties  <- where Robolectric finds the above
# Needs Debian packages aapt and android-framework-res (framework resources of API 29), unzip, python3;
# env ANDROID_PACKAGE (the app's package), ANDROID_ALL_JAR (android-all to read framework ids from),
# optional ANDROID_EXTRA_PACKAGES (colon-separated packages that also need an R class).
set -euo pipefail
cd "$(dirname "$0")/.."
PKG=${ANDROID_PACKAGE:?set ANDROID_PACKAGE}
FW=/usr/share/android-framework-res/framework-res.apk
JAVAC=${JAVA_HOME:+$JAVA_HOME/bin/}javac
T=$(realpath -m "${BUILD_DIR:-target}")
for tool in aapt unzip python3 "$JAVAC"; do
  command -v "$tool" >/dev/null || { echo "android-prep: $tool not found (apt-get install aapt android-framework-res unzip python3)" >&2; exit 1; }
done
[ -f "$FW" ] || { echo "android-prep: $FW missing (apt-get install android-framework-res)" >&2; exit 1; }

# Up to date? (mvn clean, or any change to the inputs below, runs everything again)
STAMP=$T/android-prep.stamp
INPUTS=(pom.xml build src/main/AndroidManifest.xml src/main/res "$T/aars")
[ -d src/main/assets ] && INPUTS+=(src/main/assets)
if [ -f "$STAMP" ] && [ -f "$T/classes/${PKG//.//}/R.class" ] &&
   [ -z "$(find "${INPUTS[@]}" -newer "$STAMP" -print -quit)" ]; then
  echo "android-prep: up to date"; exit 0
fi

# 1. AAR classes: Maven puts no AAR on a class path, so unzip their jars into the output folders,
#    which are on every class path (kotlinc, javac, surefire). Test-scope AARs go to test-classes.
rm -rf "$T/aar"
mkdir -p "$T/classes" "$T/test-classes"
for scope in main test; do
  dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
  for aar in "$T/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aar/$scope/$(basename "$aar" .aar)
    mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
    done
  done
  rm -rf "$dest/module-info.class" "$dest/META-INF/versions"
done

# 2. Library resources, rewritten so that aapt 1 takes them (see build/normalize_res.py).
LIBS=(); LIBPKGS=()
for d in "$T"/aar/main/*/ "$T"/aar/test/*/; do
  [ -d "$d" ] || continue
  LIBPKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  [ -d "$d/res" ] && LIBS+=("${d%/}")
done
python3 build/normalize_res.py "$T/aar-res" "${LIBS[@]}" > "$T/aar-res.list"
# more packages that need an R (e.g. a merged feature module): ANDROID_EXTRA_PACKAGES=a.b:c.d
IFS=: read -r -a EXTRA <<< "${ANDROID_EXTRA_PACKAGES:-}"
LIBPKGS+=("${EXTRA[@]}")

# 3. framework-res of API 29 lacks what newer AndroidX uses (android:lStar, @android:color/system_*,
#    manifest attributes of API 31+ ...). A stub "android" package declares exactly those, under
#    their real ids from android-all (see build/android_stub.py); aapt links against both.
STUB=$T/android-stub
rm -rf "$STUB"
python3 build/android_stub.py "$STUB" "$FW" "${ANDROID_ALL_JAR:?set ANDROID_ALL_JAR}" \
  src/main/AndroidManifest.xml src/main/res "$T/aar-res"
aapt package -f -x -M "$STUB/AndroidManifest.xml" -S "$STUB/res" -F "$STUB.apk"

# 4. Link app + libraries: app res first (it wins), then each library as an overlay.
RES_ARGS=(-S src/main/res)
while read -r r; do RES_ARGS+=(-S "$r"); done < "$T/aar-res.list"
# assets: the libraries' (e.g. time4j's calendar data), then the app's, which win, in one folder
rm -rf "$T/assets"; mkdir -p "$T/assets"
for d in "$T"/aar/main/*/assets src/main/assets; do [ -d "$d" ] && cp -r "$d"/. "$T/assets"/; done
ASSET_ARGS=(-A "$T/assets")
GEN=$T/generated-sources/r
rm -rf "$GEN"; mkdir -p "$GEN"
if ! aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -I "$FW" -I "$STUB.apk" \
    "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
    -J "$GEN" -F "$T/resources.ap_" > "$T/aapt.log" 2>&1; then
  cat "$T/aapt.log" >&2; echo "android-prep: aapt failed" >&2; exit 1
fi
# the stub's sparse ids make aapt print many 'ResourceType W' lines; show anything else
grep -v 'ResourceType W\|^warning: Package not found for resource #01' "$T/aapt.log" || true

# 5. R classes. The app's R holds every id; each library package gets an R whose inner classes
#    extend the app's, so library bytecode (getstatic androidx/appcompat/R$attr.x) finds the same
#    fields without 60 copies of a 2.7 MB R.java.
APP_R=$GEN/${PKG//.//}/R.java
sed -i 's/public static final class /public static class /' "$APP_R"
TYPES=$(sed -n 's/^ *public static class \([a-z_]*\) {.*/\1/p' "$APP_R")
for p in $(printf '%s\n' "${LIBPKGS[@]}" | sort -u); do
  [ "$p" = "$PKG" ] && continue
  f=$GEN/${p//.//}/R.java; mkdir -p "$(dirname "$f")"
  { echo "package $p;"; echo "public final class R {"
    for t in $TYPES; do echo "  public static final class $t extends $PKG.R.$t {}"; done
    echo "}"; } > "$f"
done
find "$GEN" -name R.java > "$T/r-sources.list"
"$JAVAC" -nowarn --release 17 -encoding UTF-8 -d "$T/classes" @"$T/r-sources.list"

# 6. Robolectric (4.18.1 reads these three keys) finds manifest, resources and package here.
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
EOF
touch "$STAMP"
echo "android-prep: $(ls "$T"/aars/main/*.aar "$T"/aars/test/*.aar 2>/dev/null | wc -l) AARs, ${#LIBS[@]} with res, R for ${#LIBPKGS[@]} packages -> $T/resources.ap_"
