#!/bin/bash
# Links target/resources.ap_ against android-all ($1) with R.java's ids; takes classes.jar out of monitor ($2).
set -euo pipefail
R=$PWD/src/main/java/com/evbeto/rahigopartner/R.java
mkdir -p target/npm target/res/raw target/res/drawable-mdpi target/monitor
awk -v pkg="$(sed -n 's/^package \(.*\);/\1/p' "$R")" '/ class / { type = $5 }
  / int / { name = $4; if (type == "style") gsub("_", ".", name); print pkg ":" type "/" name " = " substr($6, 1, 10) }' "$R" >target/stable-ids.txt
# Debian's aapt2 misreads the sparse type chunks in android-all's table: it links against a dense copy.
python3 - "$1" target/android.jar <<'PY'
import struct, sys, zipfile
jar = zipfile.ZipFile(sys.argv[1])
table = jar.read('resources.arsc')
package = 12 + struct.unpack_from('<I', table, 16)[0]  # after the table's header and string pool
at = package + struct.unpack_from('<H', table, package + 2)[0]
body = bytearray(table[package:at])
while at < len(table):
    kind, head, size = struct.unpack_from('<HHI', table, at)
    chunk, at = table[at:at + size], at + size
    if kind == 0x201 and chunk[9] & 1:
        start = struct.unpack_from('<I', chunk, 16)[0]
        sparse = list(struct.iter_unpack('<HH', chunk[head:start]))
        offsets = [0xffffffff] * (sparse[-1][0] + 1)
        for index, quarter in sparse:
            offsets[index] = 4 * quarter
        dense = struct.pack('<%dI' % len(offsets), *offsets)
        chunk = struct.pack('<HHIBxxxII', kind, head, head + len(dense) + size - start, chunk[8], len(offsets),
                            head + len(dense)) + chunk[20:head] + dense + chunk[start:]
    body += chunk
with zipfile.ZipFile(sys.argv[2], 'w') as out:
    out.writestr('resources.arsc', table[:4] + struct.pack('<I', package + len(body)) + table[8:package]
                 + body[:4] + struct.pack('<I', len(body)) + body[8:])
PY
cd target/npm
for package in @expo/vector-icons@14.1.0 @expo-google-fonts/sora@0.4.2 expo-router@59.0.1 @react-navigation/elements@2.9.47; do
  mkdir -p "node_modules/${package%@*}"
  tar xzf "$(npm pack "$package" --silent)" -C "node_modules/${package%@*}" --strip-components=1
done
find node_modules -name '*.ttf' -o -name '*.png' | while read -r file; do
  name=$(echo "${file%.*}" | tr A-Z/ a-z_ | tr -cd a-z0-9_)
  folder=drawable-mdpi; [[ $file == *.ttf ]] && folder=raw
  if grep -q " int $name = " "$R"; then cp "$file" "../res/$folder/$name.${file##*.}"; fi
done
cd ..
aapt2 compile --dir ../src/main/res -o app.zip
aapt2 compile --dir res -o npm.zip
aapt2 link -o resources.ap_ -I android.jar --manifest ../src/main/AndroidManifest.xml --stable-ids stable-ids.txt app.zip npm.zip
cd monitor && jar xf "$2" classes.jar
