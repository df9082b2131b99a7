#!/usr/bin/env bash
# Run by the pom in generate-sources. No Android SDK: Debian's aapt2 (apt-get install aapt unzip).
# 1. unpack the AARs copied to target/aar-files/<scope>/  2. their classes.jar + libs/*.jar -> target/classes
# (test scope -> target/test-classes)  3. aapt2 -> target/resources.ap_, R.java for the app and a slim R per AAR
# usage: android-prepare.sh <project.build.directory> <src/main> <framework-res.apk> <its API level>
set -euo pipefail
T=$1; MAIN=$2; FW=$3; FW_API=$4
command -v aapt2 >/dev/null || { echo "aapt2 is missing: apt-get install -y aapt unzip" >&2; exit 1; }
unz() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }
flats=(); libs=()
for scope in compile runtime test; do
  out="$T/classes"; [ "$scope" = test ] && out="$T/test-classes"; mkdir -p "$out"
  for f in "$T/aar-files/$scope"/*.aar; do
    [ -e "$f" ] || continue
    name=$(basename "$f" .aar); d="$T/aar/$scope/$name"; flat="$T/aar/$scope/$name.flat.zip"
    if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
      rm -rf "$d" "$flat"; mkdir -p "$d"; unz "$f" "$d"
      if [ -d "$d/res" ]; then
        # Android 10's aapt2 does not know <macro> (Material 1.6+): inline them (all are one-line ?attr refs)
        if grep -q '<macro name=' "$d/res/values/values.xml" 2>/dev/null; then
          sed -n 's|^ *<macro name="\([^"]*\)">\([^<]*\)</macro>.*|s#@macro/\1\\b#\2#g|p' "$d/res/values/values.xml" > "$d/macros.sed"
          grep -rl '@macro/' "$d/res" | xargs -r sed -i -f "$d/macros.sed"
          sed -i '/<macro name=/d' "$d/res/values/values.xml"
        fi
        # drop resource dirs for APIs newer than the framework given to -I (e.g. Material's values-v34)
        for q in "$d"/res/*-v[0-9]*; do
          [ -d "$q" ] || continue
          v=$(basename "$q" | sed -n 's/.*-v\([0-9][0-9]*\)\(-.*\)\{0,1\}$/\1/p')
          [ -n "$v" ] && [ "$v" -gt "$FW_API" ] && rm -rf "$q"
        done
      fi
      touch "$d"
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -e "$j" ] && unz "$j" "$out"; done
    [ "$scope" = test ] && continue
    if [ -d "$d/res" ]; then
      [ -e "$flat" ] || aapt2 compile --dir "$d/res" -o "$flat"
      flats+=(-R "$flat")
    fi
    [ -s "$d/R.txt" ] && libs+=("$d")
  done
done
rm -f "$T/classes/META-INF/MANIFEST.MF"
gen="$T/generated-sources/r"; rm -rf "$gen"; mkdir -p "$gen"
aapt2 compile --dir "$MAIN/res" -o "$T/app-res.flat.zip"
assets=(); [ -d "$MAIN/assets" ] && assets=(-A "$MAIN/assets")
# every library is an overlay; the app's resources come last and win
aapt2 link -o "$T/resources.ap_" -I "$FW" --manifest "$MAIN/AndroidManifest.xml" \
  --auto-add-overlay --no-version-vectors "${flats[@]}" -R "$T/app-res.flat.zip" "${assets[@]}" \
  --java "$gen" --output-text-symbols "$T/R.txt"
# slim R per library package: the names in its own R.txt, the final ids from target/R.txt
for d in "${libs[@]}"; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  mkdir -p "$gen/${pkg//.//}"
  awk -v pkg="$pkg" '
    NR==FNR { v=$0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[$2 " " $3]=v; next }
    ($2 " " $3) in val { body[$2]=body[$2] "    public static final " $1 " " $3 " = " val[$2 " " $3] ";\n" }
    END { print "package " pkg ";\npublic final class R {"
          for (t in body) printf "  public static final class %s {\n%s  }\n", t, body[t]
          print "}" }' "$T/R.txt" "$d/R.txt" > "$gen/${pkg//.//}/R.java"
done
