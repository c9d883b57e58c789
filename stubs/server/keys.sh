#!/bin/sh
# Part of the local replacement server for runs and tests here: makes its TLS key pair.
# Usage: keys.sh <dir>  -> <dir>/keystore.jks (server key) and <dir>/truststore.jks (its
# certificate, for the JVM running the app), password "changeit", names = every host in the
# hosts file beside this script, plus IP 127.0.0.1. Skips the work when both files exist.
# The keys are made here at build/run time and never committed.
set -e
dir="$1"
[ -n "$dir" ] || { echo "usage: $0 <dir>" >&2; exit 2; }
[ -f "$dir/keystore.jks" ] && [ -f "$dir/truststore.jks" ] && exit 0
mkdir -p "$dir"
rm -f "$dir/keystore.jks" "$dir/truststore.jks" "$dir/stub.crt"
here=$(cd "$(dirname "$0")" && pwd)
san=$(awk '!/^#/ && NF >= 2 { for (i = 2; i <= NF; i++) printf "dns:%s,", $i }' "$here/hosts")ip:127.0.0.1
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stub server" \
  -ext "SAN=$san" -keystore "$dir/keystore.jks" -storetype JKS -storepass changeit -keypass changeit
keytool -exportcert -alias stub -keystore "$dir/keystore.jks" -storepass changeit -file "$dir/stub.crt"
keytool -importcert -noprompt -alias stub -file "$dir/stub.crt" -keystore "$dir/truststore.jks" \
  -storetype JKS -storepass changeit
rm -f "$dir/stub.crt"
