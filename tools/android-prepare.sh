#!/usr/bin/env bash
# Called by Maven (generate-sources). Makes AAR dependencies usable by plain Maven:
#  1. unpacks each AAR that maven-dependency-plugin copied to <target>/aar/{main,test}/
#  2. adds its classes.jar (+ libs/*.jar) to target/classes (test-only AARs: target/test-classes),
#     so javac, kotlinc and surefire all see them through Maven's own output folders
#  3. runs aapt over the app's res/ + every AAR's res/: R.java for the app and for each
#     AAR package, and the resource apk that Robolectric loads (target/resources.ap_)
#  0. links src/main/java into <main.src>, less the paths of the pom's exclude list (javac and kotlinc read that copy)
# usage: android-prepare.sh <target dir> <AndroidManifest.xml> <res dir> <framework-res.apk> <hand-written R packages>
#        <java source dir> <main.src dir> <exclude list: paths under the source dir, one a line>
#        [<more packages that get an R, colon-separated>]
set -euo pipefail
target=$1 manifest=$2 res=$3 framework_res=$4 handwritten_r=${5:-} src=$6 main_src=$7 excludes=${8:-} extra_r=${9:-}

rm -rf "$main_src"; mkdir -p "$main_src"
(cd "$src" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##') | sort > "$target/all-sources.txt"
echo "$excludes" | sed -E 's/^[[:space:]]+//; s/[[:space:]]+$//' | grep -v '^$' > "$target/excludes.txt" || true
while read -r f; do
  skip=
  while read -r x; do case "$f" in "$x"|"${x%/}"/*) skip=1; break;; esac; done < "$target/excludes.txt"
  [ -n "$skip" ] && continue
  mkdir -p "$main_src/$(dirname "$f")"; ln -s "$src/$f" "$main_src/$f"
done < "$target/all-sources.txt"
for tool in aapt unzip; do
  command -v $tool >/dev/null || { echo "$tool missing: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done

res_args=() packages=()
unpack() { # $1 = folder of *.aar, $2 = class output folder
  local aar dir jar
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
    done
    if [ -d "$dir/res" ]; then
      # aapt v1 shims: <id name="x"/> -> <item type="id" name="x"/>; no format= on
      # redeclared android: attrs (constraintlayout 2.1.x)
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
      res_args+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
  rm -f "$2/module-info.class" "$2/META-INF/MANIFEST.MF"
}
unpack "$target/aar/main" "$target/classes"
unpack "$target/aar/test" "$target/test-classes"

gen=$target/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}")${extra_r:+:$extra_r}

# hand-written R classes: pin their ids with a generated public.xml (overlay res dir)
IFS=: read -ra hand <<< "$handwritten_r"
pin=() swap=
if [ ${#hand[@]} -gt 0 ]; then
  here=$(dirname "$0") pubres=$target/public-res rfiles=()
  for p in "${hand[@]}"; do rfiles+=("$(dirname "$manifest")/java/${p//.//}/R.java"); done
  mkdir -p "$pubres/values"
  bash "$here/r2public.sh" "$pubres/values/public.xml" "$res" "${rfiles[@]}"
  # aapt v1 insists on attr = type 0x01; if the R has attr elsewhere, pin the swapped ids, swap back after
  t=$(sed -n 's/.*type="attr".*id="0x7f\(..\).*/\1/p' "$pubres/values/public.xml" | head -1)
  if [ -n "$t" ] && [ "$t" != 01 ]; then
    swap=$t
    sed -i -E -e "s/id=\"0x7f01/id=\"0x7fXX/" -e "s/id=\"0x7f$t/id=\"0x7f01/" -e "s/id=\"0x7fXX/id=\"0x7f$t/" "$pubres/values/public.xml"
  fi
  pin=(-S "$pubres")
fi
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$manifest" -I "$framework_res" -S "$res" "${pin[@]}" "${res_args[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -J "$gen" -F "$target/resources.ap_"
if [ -n "$swap" ]; then java "$(dirname "$0")/SwapResTypes.java" "$target/resources.ap_" 01 "$swap" "$gen"; fi
# aapt's own R for the hand-written packages is dropped
for p in "${hand[@]}"; do rm -f "$gen/${p//.//}/R.java"; done
echo "android-prepare: R.java for app + ${#packages[@]} AAR packages -> $gen; $target/resources.ap_"
