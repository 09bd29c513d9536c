#!/usr/bin/env bash
# Android part of the Maven build (called by antrun): unpacks the AARs that dependency:copy-dependencies
# put in target/aar (main) and target/aar-test, compiles the resources with Debian's aapt into R sources
# and target/resources.ap_, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aars $T/ids $T/generated-sources/r && mkdir -p $T/aars $T/ids/values $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
res=(-S src/main/res -S $T/ids)
pkgs=com.melvinia.beacon.ui
for a in $T/aar/*.aar $T/aar-test/*.aar; do
  n=$(basename "$a" .aar)
  if [[ $a == $T/aar-test/* ]]; then
    [[ -e $T/aar/$n.aar ]] || { unzip -qo "$a" classes.jar -d $T/aars/test-$n; unzip -qo $T/aars/test-$n/classes.jar -d $T/test-classes; }
    continue
  fi
  d=$T/aars/$n
  unzip -qo "$a" -d $d
  [[ -f $d/classes.jar ]] && unzip -qo $d/classes.jar -d $T/classes
  for j in $d/libs/*.jar; do [[ -f $j ]] && unzip -qo "$j" -d $T/classes; done
  [[ -d $d/res && -n "$(ls -A $d/res)" ]] || continue
  find $d/res -name '*.xml' -path '*/values*' -exec sed -i -E \
    -e 's/(<attr name="android:[^"]*")[^>]*format="[^"]*"/\1/g' -e 's/<attr format="[^"]*" (name="android:)/<attr \1/g' \
    -e 's/<id name="([^"]*)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' {} +
  res+=(-S $d/res)
  p=$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2)
  [[ $p == androidx.cardview ]] || pkgs+=":$p"
done
{ echo '<resources>'
  { cat $T/aars/*/R.txt | awk '$2 == "id" {print $3}'; { grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res || true; } | cut -d/ -f2; } |
    sort -u | sed 's/.*/  <item type="id" name="&"\/>/'
  echo '</resources>'; } > $T/ids/values/ids.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$pkgs" -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.melvinia.beacon.ui
P
