#!/usr/bin/env bash
# Makes what the test JVM needs to reach the stand-in server (stubs/server) at the app's own https
# URLs: a hosts file that maps the app's server names to 127.0.0.1 (for -Djdk.net.hosts.file), and a
# self-signed certificate for those names in a PKCS12 file that is both the server's key store and
# the JVM's trust store. Usage: stub-env.sh <keytool> <output folder> <store password>
set -euo pipefail
keytool=$1 out=$2 pass=$3
names=(api.example service.example survey.example maps.example portal.example api.appserver.example image.ibb.co)
mkdir -p "$out"
# The machine's own name must resolve too, or InetAddress.getLocalHost() throws.
{ for n in localhost "$(uname -n)" "${names[@]}"; do echo "127.0.0.1 $n"; done; } > "$out/hosts"
san="dns:localhost,ip:127.0.0.1$(printf ',dns:%s' "${names[@]}")"
rm -f "$out/stub-server.p12"
"$keytool" -genkeypair -alias stub-server -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=api.example, O=Agri MIS stand-in server" -ext "SAN=$san" \
  -storetype PKCS12 -keystore "$out/stub-server.p12" -storepass "$pass" -keypass "$pass"
