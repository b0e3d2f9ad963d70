#!/bin/bash
# Unpacks the AARs that Maven copied, puts their classes beside ours (test-only AARs beside the tests)
# and links all resources with Debian's aapt into R.java and target/resources.ap_.
set -e
t=target; mkdir -p $t/classes $t/test-classes $t/aar-x $t/generated-sources/r
S=()
for a in $t/aars/*.aar $t/aars-test/*.aar; do
  n=$(basename "$a" .aar); d=$t/aar-x/$n; out=$t/classes
  if [ "$a" = "$t/aars-test/$n.aar" ]; then [ -f "$t/aars/$n.aar" ] && continue; out=$t/test-classes; fi
  [ -d "$d" ] || { mkdir -p "$d"; unzip -q -o "$a" -d "$d"; }
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d $out -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; fi
  if [ "$out" = $t/classes ] && [ -d "$d/res" ] && [ -n "$(ls -A $d/res)" ]; then
    S+=(-S "$d/res"); P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
  fi
done
A=(); [ -d src/main/assets ] && A=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" "${A[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${P#:}:com.sbsoftphonesdk" -F $t/resources.ap_
