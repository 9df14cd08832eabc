#!/usr/bin/env bash
# Writes an aapt <resources> public.xml pinning the ids of hand-written R.java files, for the names that the res
# folder defines (a public name that no res defines stops aapt), plus an <item type="id"> for every id.
# plain POSIX awk (mawk has no strtonum). usage: r2public.sh out.xml res-dir R.java [R.java...]   (styleable skipped)
set -euo pipefail
out=$1 res=$2; shift 2
defined=$(mktemp)
{
  # file resources: res/<type>[-qualifiers]/<name>.<ext>
  find "$res" -mindepth 2 -maxdepth 2 -type f ! -path '*/values*' | sed -E 's#.*/([a-z]+)(-[^/]*)?/([^/.]+)(\.9)?\.[a-z]+$#\1 \3#'
  # value resources
  find "$res" -path '*/values*' -name '*.xml' -exec cat {} + | tr '\n' ' ' | sed 's/</\n</g' | sed -nE \
    -e 's#^<(string|color|dimen|style|bool|integer|plurals)[[:space:]][^>]*name="([^"]+)".*#\1 \2#p' \
    -e 's#^<(string-array|integer-array|array)[[:space:]][^>]*name="([^"]+)".*#array \2#p' \
    -e 's#^<attr[[:space:]][^>]*name="([^":]+)".*#attr \1#p' \
    -e 's#^<item[[:space:]][^>]*type="([a-z]+)"[^>]*name="([^"]+)".*#\1 \2#p' \
    -e 's#^<item[[:space:]][^>]*name="([^"]+)"[^>]*type="([a-z]+)".*#\2 \1#p'
} | sort -u > "$defined"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  awk '
    function hex(h,   i, d) { d = 0; h = tolower(substr(h, 3)); for (i = 1; i <= length(h); i++) d = d * 16 + index("0123456789abcdef", substr(h, i, 1)) - 1; return d }
    FNR == NR { k = $1 "/" $2; gsub(/\./, "_", k); real[k] = $2; next }
    /class [A-Za-z_]+ *\{/ { match($0, /class [A-Za-z_]+/); type = substr($0, RSTART + 6, RLENGTH - 6) }
    type != "styleable" && /public static (final )?int [A-Za-z0-9_]+ *= *(0x[0-9a-fA-F]+|[0-9]+) *;/ {
      s = $0; sub(/.*static (final )?int /, "", s); name = s; sub(/ *=.*/, "", name)
      v = s; sub(/.*= */, "", v); sub(/ *;.*/, "", v)
      n = (v ~ /^0x/) ? hex(v) : v + 0
      k = type "/" name
      if (k in seen) { if (seen[k] != n) { print "conflicting ids for " k > "/dev/stderr"; exit 1 } next }
      seen[k] = n
      if (type == "id") {
        # aapt v1 reads public.xml before layouts: an @+id only known from a layout is "not defined"
        printf "    <public type=\"id\" name=\"%s\" id=\"0x%08x\" />\n", name, n
        printf "    <item type=\"id\" name=\"%s\" />\n", name
      } else if (k in real) printf "    <public type=\"%s\" name=\"%s\" id=\"0x%08x\" />\n", type, real[k], n
    }' "$defined" "$@" | sort -t'"' -k6,6 -k4,4
  echo '</resources>'
} > "$out"
rm -f "$defined"
