#!/bin/bash
# Android resources for Robolectric, run by Maven (exec-maven-plugin, generate-sources) after
# maven-dependency-plugin copied the AARs to target/aar/{main,test}.
#   1. unpack each AAR; its classes.jar goes to target/classes (main) or target/test-classes (test)
#   2. aapt2 compile every AAR's res/ and src/main/res
#   3. aapt2 link them with the manifest, src/main/assets and the ids of the committed R.java
#      (--stable-ids) into target/app.apk; generate the library R classes
#   4. fail if a resource's linked id differs from the committed R.java
#   5. write com/android/tools/test_config.properties for Robolectric
#   6. make the feed stand-in's key (stubs/feed), which the tests' JVM trusts (pom.xml argLine)
set -euo pipefail
B=$1                                   # ${project.basedir}
T=$2                                   # ${project.build.directory}
PKG=com.zenmevia.thagyanahlann
RJAVA=$B/src/main/java/${PKG//.//}/R.java
FW=/usr/share/android-framework-res/framework-res.apk   # Debian android-framework-res (API 29)
AAPT2=aapt2                                              # Debian aapt (2.19-debian)
X=$T/aar/x; FLAT=$T/aar/flat; GEN=$T/generated-sources/r

rm -rf "$X" "$FLAT" "$GEN"
mkdir -p "$X" "$FLAT" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"

overlays=(); pkgs=()
for scope in main test; do
  [ "$scope" = main ] && cls=$T/classes || cls=$T/test-classes
  for aar in "$T/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    n=$(basename "$aar" .aar); d=$X/$n
    unzip -qqo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qqo "$d/classes.jar" -d "$cls"
    for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -qqo "$j" -d "$cls"; done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      "$AAPT2" compile --dir "$d/res" -o "$FLAT/$n.zip"
      overlays+=(-R "$FLAT/$n.zip")
    fi
    # every library whose classes read an R class gets one (same ids as the app)
    if [ -s "$d/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
    fi
  done
done

"$AAPT2" compile --dir "$B/src/main/res" -o "$FLAT/app.zip"

# "class/name value" for every int field of an R.java (the committed one or a generated one)
rids() {
  awk '/ class [a-z]+ *\{/ { match($0, /class [a-z]+/); c = substr($0, RSTART + 6, RLENGTH - 6) }
       /static final int [A-Za-z0-9_]+ *= *0x[0-9a-fA-F]+/ {
         s = $0; gsub(/[ \t;]/, "", s); sub(/^.*finalint/, "", s); split(s, kv, "=")
         print c "/" kv[1], tolower(kv[2]) }' "$1" | sort
}
# stable ids: the committed R.java's numbers; R field names of styles have '_' for '.'
rids "$RJAVA" | awk -v p="$PKG" '{ split($1, a, "/"); if (a[1] == "style") gsub(/_/, ".", a[2]);
                                    print p ":" a[1] "/" a[2] " = " $2 }' > "$T/aar/stable-ids.txt"

extra=$(IFS=:; echo "${pkgs[*]}")
"$AAPT2" link -o "$T/app.apk" \
  --manifest "$B/src/main/AndroidManifest.xml" \
  -I "$FW" \
  --auto-add-overlay "${overlays[@]}" -R "$FLAT/app.zip" \
  -A "$B/src/main/assets" \
  --stable-ids "$T/aar/stable-ids.txt" \
  --java "$GEN" --extra-packages "$extra"

# the app's own R stays the committed one: compare, then drop the generated copy
rids "$GEN/${PKG//.//}/R.java" > "$T/aar/linked-ids.txt"
rm "$GEN/${PKG//.//}/R.java"
rids "$RJAVA" | awk 'NR == FNR { id[$1] = $2; next }
  !($1 in id) { print "res.sh: warning: no resource for R." $1 > "/dev/stderr"; next }
  id[$1] != $2 { print "res.sh: error: R." $1 " is " $2 " in R.java but " id[$1] " when linked" > "/dev/stderr"; bad = 1 }
  END { exit bad }' "$T/aar/linked-ids.txt" -

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/app.apk
android_custom_package=$PKG
EOF

rm -f "$T/feed.p12"
keytool -genkeypair -alias songfeed -keyalg RSA -keysize 2048 -validity 3650 -dname CN=songfeed.example \
  -ext SAN=dns:songfeed.example -storetype PKCS12 -keystore "$T/feed.p12" -storepass songfeed
