#!/usr/bin/env bash
# Links src/main/java into the folder the compilers read, less the first-commit files not yet built
# (the pending list in pom.xml).
set -euo pipefail
base="$1"; out="$2"; shift 2
rm -rf "$out"; mkdir -p "$out"
cp -al "$base/src/main/java/." "$out/"
for f in $*; do rm -f "$out/$f"; done
