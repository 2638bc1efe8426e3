#!/bin/sh
# Unpacks each AAR that Maven fetched: its res/ beside it for aapt, its classes into the build's classes,
# which javac and the tests have on their class path; then Debian's aapt makes R and the resource table.
# Usage: aar.sh BUILD_DIR (run by Maven in generate-sources, from the project folder)
set -e
B=$1
# packages of the project whose R the code imports or uses unqualified; com.calsalio.http, .audio and
# .smooth.progress keep their first-commit R.java, and res/values/public.xml pins the ids those hold
R="com.calsalio.basic:com.calsalio.ui.sdk:com.calsalio.ap:com.calsalio.audioskin:com.calsalio.bind.logic"
R="$R:com.calsalio.bind.ui:com.calsalio.bluetoothbase:com.calsalio.bluetoothoperate:com.calsalio.device.logic"
R="$R:com.calsalio.device.ui:com.calsalio.h5.base.sdk:com.calsalio.hetfriendlibrary:com.calsalio.hetloginbizsdk"
R="$R:com.calsalio.hetloginuisdk:com.calsalio.hetsettingsdk:com.calsalio.message.sdk:com.calsalio.newbind.ui"
R="$R:com.calsalio.share:com.calsalio.thirdlogin:com.calsalio.version.lib"
R="$R:com.calsalio.recyclerview:com.calsalio.smarttab"
P=""; S=""
mkdir -p "$B/classes"
for a in "$B"/aar/*.aar; do
  n=${a%.aar}; rm -rf "$n"; mkdir -p "$n"
  (cd "$n" && jar xf "$a")
  [ -f "$n/classes.jar" ] && (cd "$B/classes" && jar xf "$n/classes.jar")
  [ -d "$n/res" ] && S="$S -S $n/res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$n/AndroidManifest.xml" | head -1)"
done
rm -rf "$B/classes/META-INF"
mkdir -p "$B/generated-sources/r"
A=""; [ -d src/main/assets ] && A="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S $A \
  -I /usr/share/android-framework-res/framework-res.apk -J "$B/generated-sources/r" -F "$B/resources.ap_" \
  --extra-packages "$R$P"
mkdir -p "$B/test-classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.calsalio.hisap\n' \
  "$B/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > "$B/test-classes/com/android/tools/test_config.properties"
for a in "$B"/aar-test/*.aar; do (cd "$B/test-classes" && jar xf "$a" classes.jar && jar xf classes.jar && rm classes.jar); done
