#!/usr/bin/env bash
# Puts the support-library AARs on Maven's class path, builds the AllJoyn stand-in's native
# library and has Debian's aapt make R from res/.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
unpack() { # <aar dir> <classes dir>
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aars/unpacked/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; fi
      done
    fi
  done
}
unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/test-classes"

# The AllJoyn stand-in is pure Java; its empty native library satisfies the binding's loadLibrary.
mkdir -p "$target/native"
gcc -shared -fPIC -o "$target/native/liballjoyn_java.so" stubs/alljoyn/alljoyn_java.c

res_args=()
for name in com.android.support.support-compat com.android.support.support-media-compat \
            com.android.support.coordinatorlayout com.android.support.recyclerview-v7; do
  [ -d "$target/aars/unpacked/$name/res" ] && res_args+=(-S "$target/aars/unpacked/$name/res")
done
asset_args=()
[ -d src/main/assets ] && asset_args=(-A src/main/assets)
mkdir -p "$target/generated-sources/aapt"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${asset_args[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/aapt" -F "$target/resources.ap_" \
  --extra-packages android.support.coordinatorlayout:android.support.v7.recyclerview:android.support.compat:android.support.mediacompat
