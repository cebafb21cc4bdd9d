#!/usr/bin/env bash
# Unzips the AARs that dependency:copy-dependencies copied, puts their classes where javac, kotlinc and
# surefire find them, and makes the kotlin-android-extensions plugin usable by the unshaded compiler.
set -euo pipefail
base="$1"; target="$base/target"
cd "$target"
for kind in main test; do
  stamp="aar/$kind.stamp"
  files=$(ls aar/$kind-files/*.aar 2>/dev/null | sort || true)
  if [ -f "$stamp" ] && [ "$(cat "$stamp")" = "$files" ]; then continue; fi
  rm -rf "aar/$kind"; mkdir -p "aar/$kind"
  if [ "$kind" = main ]; then out=aar-classes; rm -rf aar-classes; else out=test-classes; fi
  mkdir -p "$out"
  for f in $files; do
    name=$(basename "$f" .aar)
    unzip -q -o "$f" -d "aar/$kind/$name"
    for jar in "aar/$kind/$name/classes.jar" "aar/$kind/$name"/libs/*.jar; do
      [ -f "$jar" ] && unzip -Z1 "$jar" >/dev/null 2>&1 || continue
      unzip -q -o "$jar" -d "$out"
    done
  done
  rm -rf "$out/META-INF/MANIFEST.MF" "$out/module-info.class" "$out/META-INF/versions"
  echo "$files" > "$stamp"
done
mkdir -p classes && cp -a aar-classes/. classes/
plugin=kotlin-plugins/kotlin-android-extensions.jar
unshaded=kotlin-plugins/kotlin-android-extensions-unshaded.jar
if [ ! -f "$unshaded" ] || [ "$plugin" -nt "$unshaded" ]; then
  java --add-exports java.base/jdk.internal.org.objectweb.asm=ALL-UNNAMED \
       --add-exports java.base/jdk.internal.org.objectweb.asm.commons=ALL-UNNAMED \
       "$base/tools/Unshade.java" "$plugin" "$unshaded"
fi
