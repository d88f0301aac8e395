#!/bin/sh
# Reference (proven on arm64 with the pom beside it): unpacks the AARs that maven-dependency-plugin copied to
# target/aars, puts their classes into target/classes, and compiles the app's resources with theirs through
# Debian's aapt: R.java for the app and each library package, and the resource apk that Robolectric reads
# through com/android/tools/test_config.properties.
set -e
cd "$(dirname "$0")"
out=$PWD/target
rm -rf $out/generated-sources/r
mkdir -p $out/classes $out/generated-sources/r $out/test-classes/com/android/tools
libs="" pkgs=""
for a in $out/aars/*.aar; do
  d=$out/aar/$(basename $a .aar)
  rm -rf $d; mkdir -p $d
  (cd $d && jar xf $a)
  for j in $d/classes.jar $d/libs/*.jar; do
    [ -f $j ] && (cd $out/classes && jar xf $j && find META-INF -type f ! -name "*.kotlin_module" -delete)
  done
  if [ -d $d/res ]; then
    # aapt v1 reads neither aapt2's <id> tag, nor a format on an android: attr in a styleable, nor a
    # forward @id reference in a layout
    find $d/res -path '*/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' \
      -e 's/<attr format="[^"]*" name="\(android:[^"]*\)"/<attr name="\1"/g' \
      -e 's/<attr name="\(android:[^"]*\)" format="[^"]*"/<attr name="\1"/g' {} +
    find $d/res -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    libs="$libs -S $d/res"
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res $libs \
  -I /usr/share/android-framework-res/framework-res.apk -J $out/generated-sources/r \
  --extra-packages "${pkgs#:}" -F $out/resources.ap_
cat > $out/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=global.taas.wez.driver
P
