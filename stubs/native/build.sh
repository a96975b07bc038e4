#!/usr/bin/env bash
# Builds the native stand-ins in this folder (see the top of each C file) into a class path folder,
# under the names libGDX's SharedLibraryLoader looks for at the class path root on Linux:
#   libdico4j.so                 (dico4j.c)        DicoLibNativesLoader maps every processor to it
#   libgdx-snippets<arch>.so     (gdx-snippets.c)  GdxSnippetsNativesLoader, stock libGDX names:
#                                "64" on x86-64, "arm64" on arm64 (aarch64)
# The files are built for the processor of the machine that runs this script.
# usage: stubs/native/build.sh <output dir>   (e.g. target/classes)
set -euo pipefail

out="${1:?usage: $0 <output dir>}"
here="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"

# the JDK that holds include/jni.h: JAVA_HOME, else the one javac belongs to
jdk="${JAVA_HOME:-}"
if [ ! -f "$jdk/include/jni.h" ]; then
    jdk="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
fi

# SharedLibraryLoader.mapLibraryName on Linux: "lib" + name + ("arm" on ARM) + ("64" on 64 bit) + ".so"
case "$(uname -m)" in
    x86_64) arch=64 ;;
    aarch64 | arm64) arch=arm64 ;;
    arm*) arch=arm ;;
    *64*) arch=64 ;;
    *) arch= ;;
esac

mkdir -p "$out"
flags=(-shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux")
gcc "${flags[@]}" -o "$out/libdico4j.so" "$here/dico4j.c"
gcc "${flags[@]}" -o "$out/libgdx-snippets$arch.so" "$here/gdx-snippets.c" -ldl
