#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the support library AARs (classes into the class
# path, res for aapt), makes R with Debian's aapt from src/main/res and the AARs' res, and
# writes the file through which Robolectric finds the manifest and the resources.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# R packages that the code imports beside the app's own
PACKAGES="flashlight.emoji.com.plugin_common:com.zalrelin.guide:org.selrera.authoritypulicy"
PACKAGES="$PACKAGES:org.galvalor.stark.core:org.galvalor.stark.interstitial.comb"

mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aar"
res_args=()
unpack() { # $1 = aar, $2 = where its classes go; echoes the AAR's unpacked dir
    local dir="$T/aar/$(basename "$(dirname "$(dirname "$(dirname "$1")")")")-$(basename "$1" .aar)"
    if [ ! -d "$dir" ]; then
        unzip -qo "$1" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
        done
    fi
    echo "$dir"
}
IFS=':' read -r -a main_aars < "$T/aars-main.txt" || true
for aar in "${main_aars[@]}"; do
    dir=$(unpack "$aar" "$T/classes")
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PACKAGES="$PACKAGES:$pkg"
done
IFS=':' read -r -a test_aars < "$T/aars-test.txt" || true
for aar in "${test_aars[@]}"; do
    case ":$(cat "$T/aars-main.txt"):" in *":$aar:"*) continue ;; esac
    unpack "$aar" "$T/test-classes" > /dev/null
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$PACKAGES" \
    -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.ixlefen.flashlight
EOF

# The replacement update server's certificate, and the JDK's trust store with it for the tests
if [ ! -f "$T/update-trust.p12" ]; then
    java_home=$(dirname "$(dirname "$(readlink -f "$(command -v java)")")")
    keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
        -ext san=dns:localhost,ip:127.0.0.1 -storetype PKCS12 -storepass changeit \
        -keystore "$T/update-server.p12" > /dev/null
    keytool -exportcert -alias server -storepass changeit -keystore "$T/update-server.p12" \
        -file "$T/update-server.cer" > /dev/null
    keytool -importkeystore -srckeystore "$java_home/lib/security/cacerts" -srcstorepass changeit \
        -destkeystore "$T/update-trust.p12" -deststoretype PKCS12 -deststorepass changeit > /dev/null 2>&1
    keytool -importcert -noprompt -alias update-server -storepass changeit \
        -keystore "$T/update-trust.p12" -file "$T/update-server.cer" > /dev/null
fi
