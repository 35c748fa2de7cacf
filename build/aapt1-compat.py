#!/usr/bin/env python3
"""Make AAR res (written for aapt2) acceptable to Debian's aapt (aapt1).
usage: aapt1-compat.py IDS_OUT_DIR RES_DIR...   (edits values files in place; writes IDS_OUT_DIR/values/ids.xml)
 - <id name="x"/>                      -> <item type="id" name="x"/>
 - duplicate <attr name="x"/> inside one <declare-styleable> -> dropped
 - <attr format="..." name="android:x"/> (re-typing a framework attr) -> format dropped
 - every @id/x / @+id/x seen anywhere  -> declared up front in ids.xml (aapt1 rejects forward @id refs)"""
import os, re, sys
ids_out, res_dirs = sys.argv[1], sys.argv[2:]
idref = re.compile(r'@\+?id/([A-Za-z0-9_.]+)')
ids = set()
def dedupe_styleable(m):
    seen = set(); out = []
    for line in m.group(0).split('\n'):
        a = re.match(r'\s*<attr name="([^"]+)"[^>]*/>\s*$', line)
        if a:
            if a.group(1) in seen: continue
            seen.add(a.group(1))
        out.append(line)
    return '\n'.join(out)
for rd in res_dirs:
    for root, _, files in os.walk(rd):
        for f in files:
            if not f.endswith('.xml'): continue
            path = os.path.join(root, f)
            with open(path, encoding='utf-8', errors='surrogateescape') as fh: t = fh.read()
            ids.update(idref.findall(t))
            if os.path.basename(root).startswith('values'):
                n = re.sub(r'<id name="([^"]*)"\s*(/>|></id>)', r'<item type="id" name="\1"/>', t)
                n = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', n)
                n = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', n)
                n = re.sub(r'<declare-styleable\b.*?</declare-styleable>', dedupe_styleable, n, flags=re.S)
                if n != t:
                    with open(path, 'w', encoding='utf-8', errors='surrogateescape') as fh: fh.write(n)
os.makedirs(os.path.join(ids_out, 'values'), exist_ok=True)
with open(os.path.join(ids_out, 'values', 'ids.xml'), 'w') as fh:
    fh.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for i in sorted(ids): fh.write(f'  <item type="id" name="{i}"/>\n')
    fh.write('</resources>\n')
print(f'aapt1-compat: {len(ids)} ids declared')
