#!/usr/bin/env bash
# Makes, once, what lets the app reach the office server stand-in under the hosts the code names:
# a hosts file mapping them to this machine, a self-signed certificate for them (the server's key
# store) and a trust store holding it (given to the test JVM with javax.net.ssl.trustStore).
set -euo pipefail
out="$1/target/tls"
[ -f "$out/trust.p12" ] && exit 0
mkdir -p "$out"
hosts="mobile-office.example identity.example portal.example cloud-directory.example org-directory.example branch-office.example"
printf '127.0.0.1 %s\n' "$hosts" > "$out/hosts"
keytool -genkeypair -alias office -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=mobile-office.example" \
  -ext "SAN=dns:mobile-office.example,dns:identity.example,dns:portal.example,dns:cloud-directory.example,dns:org-directory.example,dns:branch-office.example,ip:127.0.0.1" \
  -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null
keytool -exportcert -alias office -keystore "$out/server.p12" -storepass changeit -rfc > "$out/cert.pem"
keytool -importcert -noprompt -alias office -file "$out/cert.pem" -keystore "$out/trust.p12" \
  -storetype PKCS12 -storepass changeit >/dev/null
