#!/bin/sh
# A replacement of the app's outside servers for runs and tests: makes its self-signed certificate.
# Usage: make-cert.sh DIR (Maven runs it with target/replacement; KEYTOOL may name keytool). Does
# nothing if DIR/server.p12 is newer than the hosts file. DIR/server.p12 holds the key and certificate
# that the server reads; DIR/truststore.p12 holds just the certificate, which the test JVM trusts
# (-Djavax.net.ssl.trustStore). The certificate's SAN lists every name in stubs/server/hosts.
set -e
dir=$1 pass=replacement hosts=$(dirname "$0")/hosts keytool=${KEYTOOL:-keytool}
[ "$dir/server.p12" -nt "$hosts" ] && exit 0
mkdir -p "$dir"
rm -f "$dir/server.p12.new" "$dir/truststore.p12" "$dir/server.crt"
san=$(sed -e 's/#.*//' "$hosts" | awk 'NF >= 2 { for (i = 2; i <= NF; i++) printf "dns:%s,", $i }')
$keytool -genkeypair -noprompt -alias replacement -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=replacement of the app's outside servers" -ext "SAN=${san}ip:127.0.0.1" \
    -storetype PKCS12 -keystore "$dir/server.p12.new" -storepass $pass -keypass $pass
$keytool -exportcert -rfc -noprompt -alias replacement -keystore "$dir/server.p12.new" -storepass $pass -file "$dir/server.crt"
$keytool -importcert -noprompt -alias replacement -file "$dir/server.crt" \
    -storetype PKCS12 -keystore "$dir/truststore.p12" -storepass $pass
mv "$dir/server.p12.new" "$dir/server.p12"
