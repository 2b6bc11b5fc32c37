#!/usr/bin/env bash
# Runs in Maven's generate-sources phase. Unpacks the AARs that Maven copied to target/aars (Maven puts no AAR on a
# class path), puts each one's classes where javac and surefire see them, and runs Debian's aapt over the app's and
# the AARs' resources: R classes for the app and each AAR's package, and target/resources.ap_, which Robolectric
# loads through com/android/tools/test_config.properties.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
T=$base/target
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=(); pkgs=()
for a in "$T"/aars/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar/$n
  if [ ! -d "$d" ]; then mkdir -p "$d"; unzip -qo "$a" -d "$d"; fi
  dest=$T/classes
  case $n in androidx.*|org.robolectric.*) dest=$T/test-classes;; esac
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    (cd "$dest" && unzip -qqo "$j" && rm -rf META-INF)
  done
  if [ "$dest" = "$T/classes" ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.telsavio.gridview.app
PROPS
# The stand-in server's TLS key (made here, never committed) and the trust store the test JVM uses: one certificate
# for every host that stubs/server/hosts points at this machine, made anew when that file is newer.
if [ -f "$base/stubs/server/hosts" ] && [ ! "$T/standin/trust.p12" -nt "$base/stubs/server/hosts" ]; then
  rm -rf "$T/standin"; mkdir -p "$T/standin"
  san=$(awk '!/^#/ && NF>1 {for (i=2;i<=NF;i++) printf "dns:%s,", $i}' "$base/stubs/server/hosts" | sed 's/,$//')
  keytool -genkeypair -noprompt -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
    -ext "SAN=$san" -storetype PKCS12 -keystore "$T/standin/server.p12" -storepass changeit >/dev/null 2>&1
  keytool -exportcert -noprompt -alias standin -keystore "$T/standin/server.p12" -storepass changeit -file "$T/standin/server.cer" >/dev/null 2>&1
  keytool -importcert -noprompt -alias standin -file "$T/standin/server.cer" -storetype PKCS12 \
    -keystore "$T/standin/trust.p12" -storepass changeit >/dev/null 2>&1
fi
