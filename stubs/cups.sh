#!/usr/bin/env bash
# Sets up the real CUPS server (Debian's packages) on this machine, as root, and adds a printer
# queue for each name given. A queue printing to file:///dev/null stands in for a printer device.
# Running it again does no harm.
# Usage: bash stubs/cups.sh PRINTER [PRINTER ...]
set -euo pipefail

if ! command -v cupsd >/dev/null || ! command -v lpadmin >/dev/null; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q cups-daemon cups-client
fi

conf=/etc/cups/cups-files.conf
grep -q '^FileDevice Yes' "$conf" || echo 'FileDevice Yes' >>"$conf"

running() { lpstat -r 2>/dev/null | grep -q 'is running'; }
if ! running; then
  cupsd
  for _ in $(seq 50); do running && break; sleep 0.2; done
fi

for printer in "$@"; do
  lpadmin -p "$printer" -E -v file:///dev/null
done
lpstat -r -p
