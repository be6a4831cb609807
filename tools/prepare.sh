#!/bin/sh
# Build step run by Maven (generate-sources): unpacks the AARs copied into target/aar, puts their
# classes on the class path, lets Debian's aapt make R and the resource apk, and writes the
# config Robolectric reads to find them; makes the key of the stand-in servers.
set -e
cd "$(dirname "$0")/.."
base=$(pwd)
T=$base/target
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r"
for f in "$T"/aar/*.aar; do
    n=$(basename "$f" .aar)
    d=$T/aar/$n
    rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "$f")
    dest=$T/classes
    [ "$n" = monitor ] && dest=$T/test-classes
    (cd "$dest" && jar xf "$d/classes.jar" && rm -rf META-INF)
done
aapt package -f -m --auto-add-overlay \
    --extra-packages android.support.v7.appcompat:android.support.v7.recyclerview:android.support.v7.cardview:com.astuetz.pagerslidingtabstrip:com.pridelin.update \
    -M src/main/AndroidManifest.xml -S src/main/res \
    -S "$T/aar/appcompat-v7/res" -S "$T/aar/recyclerview-v7/res" -S "$T/aar/cardview-v7/res" \
    -S "$T/aar/pagerslidingtabstrip/res" \
    -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<CONF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.brilazo.bittrex
CONF
# The stand-in servers' key (names as in stubs/hosts) and the trust store the test JVM reads.
if [ ! -f "$T/stub-truststore.p12" ]; then
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=bittrex.com \
        -ext SAN=dns:bittrex.com,dns:yunbi.com,dns:app.updates.example,dns:2017.ip138.com,dns:localhost,ip:127.0.0.1 \
        -keystore "$T/stub-keystore.p12" -storetype PKCS12 -storepass stubpass -keypass stubpass
    keytool -exportcert -alias stub -keystore "$T/stub-keystore.p12" -storepass stubpass -file "$T/stub.crt"
    keytool -importcert -noprompt -alias stub -file "$T/stub.crt" \
        -keystore "$T/stub-truststore.p12" -storetype PKCS12 -storepass stubpass
fi
