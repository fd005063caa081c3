#!/bin/bash
# Android resource step, run by Maven before compiling: Debian's aapt links the app's resources
# with those of its AARs into one id table, writes R for com.app.ocusafe and the resource package
# that Robolectric loads, and gives every library package an R of its own over the same ids.
# The AARs' classes are unpacked onto the class path, since Maven puts no AAR there.
set -euo pipefail
T=target
GEN=$T/generated-sources/r
rm -rf $T/aar-x $GEN
mkdir -p $T/aar-x $GEN $T/classes $T/test-classes/com/android/tools
libres=()
for aar in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d $T/classes; fi
  done
  [ -d "$d/res" ] || continue
  # What Debian's aapt rejects in current library resources is rewritten; API 30+ folders go.
  find "$d/res" -maxdepth 1 -regex '.*-v[3-9][0-9]' -exec rm -rf {} +
  find "$d/res" -path '*/values*/*.xml' -exec perl -pi -e '
    s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
    s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g;
    s/<attr format="[^"]*"\s+(name="android:)/<attr $1/g;
    s/<dimen name="([^"]*)">([^<]*%)<\/dimen>/<item type="dimen" format="fraction" name="$1">$2<\/item>/g' {} +
  find "$d/res" -name '*.xml' -not -path '*/values*' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
  libres+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${libres[@]}" \
  -J $GEN -F $T/resources.ap_
# Each library's R extends the app's, so the libraries' code reads the app's ids.
R=$GEN/com/app/ocusafe/R.java
sed -i 's/public static final class/public static class/' $R
types=$(sed -n 's/.*public static class \([a-z_]*\) .*/\1/p' $R)
for m in $T/aar-x/*/AndroidManifest.xml; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)
  mkdir -p $GEN/${pkg//.//}
  {
    echo "package $pkg; public final class R {"
    for t in $types; do echo "  public static final class $t extends com.app.ocusafe.R.$t {}"; done
    echo "}"
  } > $GEN/${pkg//.//}/R.java
done
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.app.ocusafe
PROPS
