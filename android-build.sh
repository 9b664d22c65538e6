#!/usr/bin/env bash
# Puts the AARs' classes on the class path, makes R with Debian's aapt from src/main/res and the
# AARs' res, and makes the trust store for the lecture-service stand-in's certificate.
set -euo pipefail
cd "$(dirname "$0")/target"
mkdir -p classes test-classes generated-sources/r
for file in aar/*.aar aar-test/*.aar; do
  aar=${file%.aar}
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  [ -f "$aar/classes.jar" ] || continue
  case "$aar" in aar-test/*) out=test-classes ;; *) out=classes ;; esac
  unzip -qo "$aar/classes.jar" -d "$out"
done
res=() packages=()
for aar in aar/*/; do
  aar=${aar%/}
  [ -d "$aar/res" ] || continue
  sed -i -E 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' "$aar"/res/values*/*.xml 2>/dev/null || true
  res+=(-S "$aar/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
done
aapt package -f -m -J generated-sources/r -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F resources.ap_
rm -f generated-sources/r/com/ixrivia/app/Manifest.java  # src/main/java holds it
if [ ! -f stub-truststore.jks ]; then
  keytool -genkeypair -keystore stub-keystore.jks -storepass changeit -keypass changeit -alias stub \
    -keyalg RSA -validity 3650 -dname CN=localhost \
    -ext "SAN=$(tr -s ' \t' '\n' < ../stubs/hosts | grep -v '^127\.\|^$' | sed 's/^/dns:/' | paste -sd,)" >/dev/null 2>&1
  keytool -exportcert -keystore stub-keystore.jks -storepass changeit -alias stub -file stub.cer >/dev/null 2>&1
  keytool -importcert -noprompt -keystore stub-truststore.jks -storepass changeit -alias stub -file stub.cer >/dev/null 2>&1
fi
