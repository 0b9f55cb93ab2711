#!/bin/bash
# Unpacks the AndroidX AARs that Maven copied to <target>/aars: classes into <target>/classes,
# resources beside them; aapt then makes R and the resource table that Robolectric loads.
set -e
t=${1:-target}
rm -rf $t/aar && mkdir -p $t/aar $t/classes/com/android/tools $t/generated-sources/r
S=() P=(com.solnevik.core com.solnevik.calendar.almanac.month)
for f in $t/aars/*.aar; do
  d=$t/aar/$(basename $f .aar)
  unzip -qo $f -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $t/classes -x META-INF/MANIFEST.MF
  if [ -d $d/res ]; then
    sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|' $d/res/values/values.xml 2>/dev/null || true
    S+=(-S $d/res)
    P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages $(IFS=:; echo "${P[*]}")
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n' $(realpath $t)/resources.ap_ $PWD/src/main/AndroidManifest.xml $PWD/src/main/assets \
  > $t/classes/com/android/tools/test_config.properties
