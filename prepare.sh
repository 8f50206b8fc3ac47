#!/bin/sh
# Run by each module's build from its own folder: unpacks the aar/apklib dependencies copied to
# target/libs, makes R and the resource apk with aapt, and makes the backend stand-in's certificate.
set -e
T=target
rm -rf $T/unpacked && mkdir -p $T/unpacked $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
S="-S src/main/res"; P=""
for f in $T/libs/*.aar $T/libs/*.apklib; do
  [ -e "$f" ] || continue
  n=$(basename "$f"); n=${n%.*}; d=$T/unpacked/$n
  unzip -q -o "$f" -d "$d"
  [ -d "$d/res" ] && find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' {} +
  [ -f "$d/classes.jar" ] && unzip -qq -o "$d/classes.jar" -d $T/classes -x "META-INF/*" 2>/dev/null || true
  if [ -d "$d/res" ] && [ -n "$(ls -A $d/res)" ]; then
    S="$S -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    P="$P${P:+:}$p"
  fi
done
[ -d src/main/assets ] && A="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $S $A ${P:+--extra-packages $P} \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_
printf 'android_resource_apk=%s\n' "$(pwd)/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
if [ ! -f $T/stub-trust.p12 ]; then
  SAN=$(grep -v '^#' ../stubs/hosts | tr ' ' '\n' | grep '\.' | grep -v '^127' | sed 's/^/dns:/' | paste -sd, -)
  keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend.example \
    -ext "SAN=$SAN" -keystore $T/stub-key.p12 -storetype PKCS12 -storepass changeit -keypass changeit -noprompt >/dev/null 2>&1
  keytool -exportcert -alias backend -keystore $T/stub-key.p12 -storepass changeit -file $T/stub.cer >/dev/null 2>&1
  keytool -importcert -alias backend -file $T/stub.cer -keystore $T/stub-trust.p12 -storetype PKCS12 -storepass changeit -noprompt >/dev/null 2>&1
fi
