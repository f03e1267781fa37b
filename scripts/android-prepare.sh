#!/usr/bin/env bash
# Unpacks the AARs onto the class paths, compiles the resources with Debian's aapt into R classes
# (the app's, com.dordavia's and one per library package) and the resource APK that Robolectric reads.
set -euo pipefail
T=target; GEN_SRC=$T/generated-sources/aapt; GEN_RES=$T/generated-res
RES_APK=${RES_APK:-$T/app-res.apk}; FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
for tool in aapt unzip; do command -v $tool >/dev/null || { echo "missing: $tool (apt-get install aapt android-framework-res)" >&2; exit 1; }; done
[ -f "$FRAMEWORK_RES" ] || { echo "missing: $FRAMEWORK_RES (apt-get install android-framework-res)" >&2; exit 1; }
unpack() { mkdir -p "$2"; for aar in "$1"/*.aar; do [ -e "$aar" ] || continue; d=${aar%.aar}
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi; done; done; }
unpack $T/aar/main $T/classes; unpack $T/aar/test $T/test-classes
res_args=(-S src/main/res)
for d in $T/aar/main/*/; do d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    res_args+=(-S "$d/res"); fi; done
mkdir -p $GEN_RES/values
{ echo '<resources>'; grep -rhoE '@\+?id/[A-Za-z0-9_]+' src/main/res $T/aar/main/*/res 2>/dev/null \
  | sed -E 's#@\+?id/##' | sort -u | sed 's#.*#<item type="id" name="&"/>#'; echo '</resources>'; } > $GEN_RES/values/ids.xml
res_args+=(-S $GEN_RES); assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf $GEN_SRC; mkdir -p $GEN_SRC
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
  "${res_args[@]}" "${assets[@]}" -J $GEN_SRC --output-text-symbols $T \
  ${APP_EXTRA_PACKAGES:+--extra-packages $APP_EXTRA_PACKAGES} -F "$RES_APK"
for d in $T/aar/main/*/; do d=${d%/}; [ -s "$d/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  out=$GEN_SRC/${pkg//.//}/R.java; [ -f "$out" ] && continue; mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" '
    FNR == NR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; next }
    { k = $2 " " $3; if (k in val) v = val[k]; else { v = ($1 == "int[]") ? "{ }" : "0"; miss++ }
      if (!($2 in seen)) { seen[$2] = 1; types[++nt] = $2 }
      body[$2] = body[$2] sprintf("    public static final %s %s = %s;\n", $1, $3, v) }
    END { print "package " pkg ";\npublic final class R {"
      for (i = 1; i <= nt; i++) print "  public static final class " types[i] " {\n" body[types[i]] "  }"
      print "}" }' \
    $T/R.txt "$d/R.txt" > "$out"; done
