#!/bin/sh
# Run by the build (generate-sources) after every AAR of the dependency closure is copied to
# $1/dependency: puts the AARs' code on the class path and has Debian's aapt make R and the
# resources file Robolectric reads. Needs Debian packages: aapt android-framework-res unzip
set -eu
command -v aapt >/dev/null || { echo "missing aapt: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
T=${1:-target}
mkdir -p "$T/generated-sources/r" "$T/classes"
S=""; P="com.torrono.sdk"
for f in "$T"/dependency/*.aar; do
  d="${f%.aar}"; rm -rf "$d"; unzip -qo "$f" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$T/classes"; fi
  # this aapt (Android 10) reads ids only as <item type="id" .../> and knows no android:lStar (API 31)
  if [ -f "$d/res/values/values.xml" ]; then
    sed -i -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|' -e '/<attr name="android:lStar"\/>/d' "$d/res/values/values.xml"
  fi
  if [ -d "$d/res" ]; then S="$S -S $d/res"; fi
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)"
done
aapt package -f -m --auto-add-overlay --extra-packages "$P" \
  -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
