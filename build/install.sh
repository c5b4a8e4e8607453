#!/usr/bin/env bash
# Installs what a clean Debian machine lacks for the build: aapt, the framework resources it
# compiles against, and unzip. Skips what is already there.
set -euo pipefail
if [ -x /usr/bin/aapt ] && [ -f /usr/share/android-framework-res/framework-res.apk ] && command -v unzip >/dev/null; then
  exit 0
fi
apt-get update -qq
DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip
