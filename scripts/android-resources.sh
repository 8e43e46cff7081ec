#!/usr/bin/env bash
# Build step (run by Maven in generate-resources): unpacks the AARs that Maven copied to
# target/aar, puts their classes on the class paths, compiles the project's and the AARs'
# resources with Debian's aapt and writes every R class into target/classes.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
MAIN_PACKAGE_EXTRA=com.lansano.otpublishers.headless
rm -rf $T/aar-x $T/r-src $T/r-txt $T/maven-status/maven-compiler-plugin
mkdir -p $T/aar-x $T/classes $T/test-classes $T/r-src $T/r-txt
res_args=()
libraries=()
unpack() { # aar, folder, classes output
  unzip -qo "$1" -d "$2"
  if [ -f "$2/classes.jar" ]; then unzip -qo "$2/classes.jar" -d "$3" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true; fi
  for jar in "$2"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$3" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true; fi
  done
}
for aar in $T/aar/main/*.aar; do
  dir=$T/aar-x/$(basename "$aar" .aar)
  unpack "$aar" "$dir" $T/classes
  if [ -d "$dir/res" ]; then
    # clean-ups Debian's aapt needs, on the unpacked copy only
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]+")#<attr \1#g' {} +
    find "$dir/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ -f "$dir/R.txt" ]; then libraries+=("$dir"); fi
done
for aar in $T/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  if [ ! -f "$T/aar/main/$name.aar" ]; then unpack "$aar" "$T/aar-x/test-$name" $T/test-classes; fi
done
asset_args=()
if [ -d src/main/assets ]; then asset_args=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I "$FRAMEWORK" -S src/main/res "${res_args[@]}" "${asset_args[@]}" -J $T/r-src \
  -F $T/resources.ap_ --output-text-symbols $T/r-txt --extra-packages $MAIN_PACKAGE_EXTRA
python3 scripts/library-r.py $T/r-txt/R.txt $T/r-src "${libraries[@]}"
find $T/r-src -name '*.java' > $T/r-src/files.txt
javac -nowarn -encoding UTF-8 -d $T/classes @$T/r-src/files.txt
