#!/usr/bin/env bash
# What the Android Gradle plugin would do, for the Maven build: unpacks the AARs onto the class path, links the
# resources with Debian's aapt into R classes and a resource apk for Robolectric, builds libParser with gcc and
# rewrites the synthetic-view compiler plugin for the unshaded compiler. Run by pom.xml in the initialize phase.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
t=$base/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/aar" "$t/generated-sources/r" "$t/native" "$t/rtxt"

# 1. AARs: classes.jar and libs/*.jar into the class path; res dirs kept for aapt.
unpack() {  # $1 = folder of .aar files, $2 = classes folder
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        d=$t/aar/$name
        if [ ! -d "$d" ]; then
            mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
        fi
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true; fi
        done
    done
}
unpack "$t/aars" "$t/classes"
for aar in "$t"/aars-test/*.aar; do
    [ -e "$t/aars/$(basename "$aar")" ] || { mkdir -p "$t/aars-test-only"; cp -u "$aar" "$t/aars-test-only/"; }
done
if [ -d "$t/aars-test-only" ]; then unpack "$t/aars-test-only" "$t/test-classes"; fi

# 2. Resources. Debian's aapt 1 rejects `<id name=".."/>` in some AAR values and `format` on a styleable's
#    android: attribute; patched copies are linked instead.
res_args=()
for d in "$t"/aar/*/; do
    [ -d "$d/res" ] || continue
    name=$(basename "$d")
    p=$t/aar-res/$name
    if [ ! -d "$p" ]; then
        mkdir -p "$p" && cp -r "$d/res/." "$p/"
        find "$p" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
            -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
            -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g'
        # ids referenced before they are declared
        ids=$(grep -rhoE '@\+?id/[A-Za-z0-9_]+' "$p" | sed 's#.*/##' | sort -u || true)
        if [ -n "$ids" ]; then
            mkdir -p "$p/values"
            { echo '<resources>'; for i in $ids; do echo "<item type=\"id\" name=\"$i\"/>"; done; echo '</resources>'; } \
                > "$p/values/aapt_forward_ids.xml"
        fi
    fi
    res_args+=(-S "$p")
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$t/generated-sources/r" && mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -0 "" \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
    --output-text-symbols "$t/rtxt" -J "$t/generated-sources/r" -F "$t/resources.ap_"

# 3. One small R class per library package that reads its own R, with the app's values.
python3 - "$t" <<'PY'
import os, re, sys
t = sys.argv[1]
app = {}
for line in open(os.path.join(t, "rtxt", "R.txt")):
    kind, typ, name, value = line.rstrip("\n").split(" ", 3)
    app[(typ, name)] = (kind, value)
done = set(["com.prirofen.asleep"])
for name in sorted(os.listdir(os.path.join(t, "aar"))):
    d = os.path.join(t, "aar", name)
    rtxt, manifest = os.path.join(d, "R.txt"), os.path.join(d, "AndroidManifest.xml")
    if not (os.path.isfile(rtxt) and os.path.getsize(rtxt) and os.path.isfile(manifest)):
        continue
    pkg = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read()).group(1)
    if pkg in done:
        continue
    done.add(pkg)
    types = {}
    for line in open(rtxt):
        parts = line.split(" ", 3)
        if len(parts) == 4 and (parts[1], parts[2]) in app:
            types.setdefault(parts[1], []).append(parts[2])
    out = ["package %s;\npublic final class R {" % pkg]
    for typ in sorted(types):
        out.append(" public static final class %s {" % typ)
        for n in types[typ]:
            kind, value = app[(typ, n)]
            if kind == "int[]":
                out.append("  public static final int[] %s = %s;" % (n, value))
            else:
                out.append("  public static final int %s = %s;" % (n, value))
        out.append(" }")
    out.append("}\n")
    folder = os.path.join(t, "generated-sources", "r", *pkg.split("."))
    os.makedirs(folder, exist_ok=True)
    open(os.path.join(folder, "R.java"), "w").write("\n".join(out))
PY

# 4. Where Robolectric finds the manifest, resources and assets.
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.prirofen.asleep
EOF

# 5. libParser for this machine.
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" "$base/src/main/cpp/parser.c" -o "$t/native/libParser.so"

# 6. The synthetic-view plugin is built for the shaded compiler: point it at the unshaded one.
plugin=$t/tools/kotlin-android-extensions-shadeless.jar
if [ ! -f "$plugin" ]; then
    echo "rule org.jetbrains.kotlin.com.intellij.** com.intellij.@1" > "$t/tools/jarjar.rules"
    java -cp "$t/tools/*" org.pantsbuild.jarjar.Main process "$t/tools/jarjar.rules" \
        "$t/tools/kotlin-android-extensions.jar" "$plugin"
fi
