#!/usr/bin/env python3
"""Rewrite AAR res/ folders (built for aapt2) into a form Debian's aapt 1 (Android 10) links.

usage: normalize_res.py OUT_ROOT LIB_DIR...   (each LIB_DIR holds an unpacked AAR with res/)
Writes OUT_ROOT/<n>/res for each LIB_DIR, in the same order. What it changes:
  * with NORMALIZE_MAX_API=29 in the environment, drops folders qualified -v30 and above (not
    needed while build/android_stub.py supplies the API 30+ framework resources they use);
  * <id name="x"/> (aapt2 shorthand) -> <item type="id" name="x"/>;
  * <macro name="m">v</macro> (aapt2 only) is removed and every @macro/m is replaced by v;
  * duplicate <attr> entries inside one <declare-styleable> are dropped, and a format= on an
    android: attr there is removed (aapt2 tolerates both);
  * <dimen name="x">30%</dimen> -> <item name="x" type="dimen" format="fraction">30%</item>;
  * "@id/x" in non-values XML becomes "@+id/x" (aapt 1 rejects forward references to ids
    that are declared further down the same file);
  * inline <aapt:attr name="android:X"> resources are moved into files of their own
    (res/drawable/<file>__aapt<N>.xml or res/animator/...), as aapt2 would.
"""
import os, re, shutil, sys
from xml.dom import minidom

MAX_API = int(os.environ.get('NORMALIZE_MAX_API', '999'))  # 29: drop -v30+ folders
QUAL_V = re.compile(r'-v(\d+)(?=$|-)')
MACRO = re.compile(r'<macro name="([^"]+)">(.*?)</macro>\s*', re.S)
ID_TAG = re.compile(r'<id name="([^"]+)"\s*/>')
ID_TAG2 = re.compile(r'<id name="([^"]+)"\s*>\s*</id>')
STYLEABLE = re.compile(r'(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)', re.S)
ATTR = re.compile(r'<attr\s[^>]*?name="([^"]+)"[^>]*?(?:/>|>.*?</attr>)', re.S)
ATTR_TAG = re.compile(r'<attr\s[^>]*>')
FRACTION_DIMEN = re.compile(r'<dimen name="([^"]+)">\s*(-?[0-9.]+%p?)\s*</dimen>')
INLINE_TYPE = {'android:drawable': 'drawable', 'android:animation': 'animator',
               'android:interpolator': 'interpolator', 'android:color': 'color'}

def fix_attr_tag(m):
    tag = m.group(0)
    if 'name="android:' in tag:
        tag = re.sub(r'\s+format="[^"]*"', '', tag)
    return tag

def dedupe_styleable(m):
    seen, out, pos, body = set(), [], 0, m.group(2)
    for a in ATTR.finditer(body):
        out.append(body[pos:a.start()])
        if a.group(1) not in seen:
            seen.add(a.group(1)); out.append(a.group(0))
        pos = a.end()
    out.append(body[pos:])
    return m.group(1) + ''.join(out) + m.group(3)

def extract_inline(path, res_dir):
    """Move <aapt:attr> children into their own resource files (innermost first)."""
    doc = minidom.parse(path)
    base = os.path.splitext(os.path.basename(path))[0]
    n = 0
    while True:
        nodes = [e for e in doc.getElementsByTagName('aapt:attr')
                 if not e.getElementsByTagName('aapt:attr')]
        if not nodes:
            break
        for e in nodes:
            name = e.getAttribute('name')
            rtype = INLINE_TYPE[name]
            child = [c for c in e.childNodes if c.nodeType == c.ELEMENT_NODE][0]
            for k, v in doc.documentElement.attributes.items():
                if k.startswith('xmlns') and not child.hasAttribute(k):
                    child.setAttribute(k, v)
            n += 1
            new = '%s__aapt%d' % (base, n)
            os.makedirs(os.path.join(res_dir, rtype), exist_ok=True)
            with open(os.path.join(res_dir, rtype, new + '.xml'), 'w', encoding='utf-8') as f:
                f.write('<?xml version="1.0" encoding="utf-8"?>\n' + child.toxml())
            e.parentNode.setAttribute(name, '@%s/%s' % (rtype, new))
            e.parentNode.removeChild(e)
    with open(path, 'w', encoding='utf-8') as f:
        f.write(doc.toxml())

def main(out_root, lib_dirs):
    shutil.rmtree(out_root, ignore_errors=True)
    outs, macros = [], {}
    for i, lib in enumerate(lib_dirs):
        src, dst = os.path.join(lib, 'res'), os.path.join(out_root, '%03d' % i, 'res')
        os.makedirs(dst)
        for q in sorted(os.listdir(src)):
            v = QUAL_V.search(q)
            if v and int(v.group(1)) > MAX_API:
                continue
            shutil.copytree(os.path.join(src, q), os.path.join(dst, q))
        outs.append(dst)
        for dp, _, fs in os.walk(dst):
            for f in fs:
                if f.endswith('.xml') and os.path.basename(dp).startswith('values'):
                    for m in MACRO.finditer(open(os.path.join(dp, f), encoding='utf-8').read()):
                        macros[m.group(1)] = m.group(2).strip()
    def expand(text):
        for _ in range(10):  # macros may point at macros
            new = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], text)
            if new == text:
                break
            text = new
        return text
    for dst in outs:
        for dp, _, fs in os.walk(dst):
            for f in fs:
                if not f.endswith('.xml'):
                    continue
                p = os.path.join(dp, f)
                t = open(p, encoding='utf-8').read()
                o = t
                if os.path.basename(dp).startswith('values'):
                    t = MACRO.sub('', t)
                    t = ID_TAG.sub(r'<item type="id" name="\1"/>', t)
                    t = ID_TAG2.sub(r'<item type="id" name="\1"/>', t)
                    t = STYLEABLE.sub(dedupe_styleable, t)
                    t = ATTR_TAG.sub(fix_attr_tag, t)
                    t = FRACTION_DIMEN.sub(r'<item name="\1" type="dimen" format="fraction">\2</item>', t)
                else:
                    t = t.replace('="@id/', '="@+id/')
                if '@macro/' in t:
                    t = expand(t)
                if t != o:
                    open(p, 'w', encoding='utf-8').write(t)
                if '<aapt:attr' in t:
                    extract_inline(p, dst)
    for dst in outs:
        print(dst)

if __name__ == '__main__':
    main(sys.argv[1], sys.argv[2:])
