#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the AARs' classes on the class path and makes R and the
# resource apk with Debian's aapt, plus the config through which Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")/target"
mkdir -p classes test-classes generated-sources/r aar com/android/tools
res=(-S ../src/main/res)
pakketten=()
for aar in aars/*.aar; do
  d=aar/$(basename "$aar" .aar)
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d classes; done
  if [ -d "$d/res" ]; then
    # aapt 1 does not know the short form <id name="x"/>
    grep -rl '<id name=' "$d/res" | xargs -r sed -i 's/<id name=/<item type="id" name=/g' || true
    res+=(-S "$d/res")
  fi
  [ -f "$d/R.txt" ] && pakketten+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for aar in test-aars/*.aar; do
  [ -f "aars/$(basename "$aar")" ] && continue
  unzip -p "$aar" classes.jar > aar/test.jar && unzip -qo aar/test.jar -d test-classes
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pakketten[*]}")" -J generated-sources/r -F resources.ap_
mkdir -p test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.fentaza.jfkradio\n' \
  "$PWD/resources.ap_" "$(cd .. && pwd)/src/main/AndroidManifest.xml" > test-classes/com/android/tools/test_config.properties
