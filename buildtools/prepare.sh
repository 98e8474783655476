#!/usr/bin/env bash
# Build step run by Maven before javac: AARs to classes and resources, aapt for R, kotlinc.
# Usage: prepare.sh <project dir> <build dir>
set -euo pipefail
P="$1"
T="$2"
cd "$P"

# 1. AndroidX rewrite of the AARs built on the old support library.
if [ ! -f "$T/aar/.jetified" ]; then
    mkdir -p "$T/aar"
    args=()
    for a in "$T"/aar-files/permission-*.aar "$T"/aar-files/alertdialog-*.aar; do
        args+=("$a" "$T/aar/$(basename "$a" .aar)-jetified.aar")
    done
    java -cp "$T/tools/jetifier/*" buildtools/Jetify.java "${args[@]}"
    for a in "$T"/aar-files/permission-*.aar "$T"/aar-files/alertdialog-*.aar; do
        mv "$T/aar/$(basename "$a" .aar)-jetified.aar" "$a"
    done
    touch "$T/aar/.jetified"
fi

# 2. Unpack every AAR; its classes go to target/classes (test AARs to target/test-classes).
unpack() { # aar, classes dir
    local d="$T/aar/$(basename "$1" .aar)"
    [ -d "$d" ] && return 0
    mkdir -p "$d" "$2"
    (cd "$d" && jar xf "$1")
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$j" ] && (cd "$2" && jar xf "$j")
    done
    # aapt1 rejects a format on android: attributes in a declare-styleable and <id name=".."/>.
    if [ -d "$d/res" ]; then
        find "$d/res" -path '*values*' -name '*.xml' -exec perl -0pi -e \
            's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="$1"/g; s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g' {} +
    fi
    rm -rf "$2/META-INF"
}
for a in "$T"/aar-files/*.aar; do unpack "$(realpath "$a")" "$T/classes"; done
for a in "$T"/test-aar-files/*.aar; do unpack "$(realpath "$a")" "$T/test-classes"; done

# 3. aapt: R for the app, zzw.library and every AAR package; resources.ap_ for Robolectric.
res=(-S src/main/res)
pkgs="zzw.library"
for d in "$T"/aar/*/; do
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
done
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
    "${res[@]}" -A src/main/assets --extra-packages "$pkgs" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"

# 4. Kotlin 1.7.22 with the Android Extensions plugin (kotlinx.android.synthetic). android-all
#    keeps the framework's @android.annotation.Nullable, which the SDK's stub jar drops: as
#    warnings only, findViewById and the like keep the platform types the sources were written for.
stamp="$T/kotlin-classes/.done"
if [ ! -f "$stamp" ] || [ -n "$(find src/main stubs -newer "$stamp" -type f | head -1)" ]; then
    rm -rf "$T/kotlin-classes"
    mkdir -p "$T/kotlin-classes"
    java -Xmx2g -cp "$T/tools/kotlinc/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler \
        -no-stdlib -no-reflect -jvm-target 1.8 -Xskip-metadata-version-check -nowarn \
        -Xnullability-annotations=@android.annotation:warn \
        -Xplugin="$T/tools/kotlin-android-extensions.jar" \
        -P plugin:org.jetbrains.kotlin.android:package=com.galvolio.sleep \
        -P "plugin:org.jetbrains.kotlin.android:variant=main;$P/src/main/res" \
        -P plugin:org.jetbrains.kotlin.android:features=views \
        -P plugin:org.jetbrains.kotlin.android:defaultCacheImplementation=hashMap \
        -classpath "$(cat "$T/compile-classpath.txt"):$T/classes" \
        -d "$T/kotlin-classes" src/main/java stubs "$T/generated-sources/r"
    touch "$stamp"
fi
cp -r "$T/kotlin-classes/." "$T/classes/"
