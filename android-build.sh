#!/usr/bin/env bash
# Android build steps that Maven has no plugin for; run by exec-maven-plugin at generate-sources.
# Unpacks the AARs (their classes onto the class path), links the resources with Debian's aapt
# into R.java and a resource package, builds the SQLite asset from its schema, and tells
# Robolectric where all of it is.
set -euo pipefail
cd "$(dirname "$0")"
T=${T:-target}
AARS=${AARS:-target/aars}
rm -rf $T/aar $T/assets $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/assets/databases $T/generated-sources/r $T/test-classes/com/android/tools

res_args=() packages=()
for aar in $AARS/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -qo "$aar" -d $T/aar/"$name"
  for jar in $T/aar/"$name"/classes.jar $T/aar/"$name"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -d $T/classes -x 'META-INF/*' 2>/dev/null || true
  done
  if [ -d $T/aar/"$name"/res ] && [ -n "$(ls -A $T/aar/"$name"/res)" ]; then
    res_args+=(-S $T/aar/"$name"/res)
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar/"$name"/AndroidManifest.xml | head -1)")
  fi
done

sqlite3 $T/assets/databases/GG1_SQLITE.db < src/main/sql/GG1_SQLITE.sql

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --min-sdk-version 21 --target-sdk-version 28 \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A $T/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"

t=$(cd $T && pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$t/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.ats.fnb.pos.ats_bill
EOF
