#!/usr/bin/env python3
"""Write the source of a stub "android" package holding the framework resources that the given
XML uses but framework-res of API 29 (Debian's android-framework-res) lacks: android:lStar,
@android:color/system_accent1_0, android:dataExtractionRules, ...  Each gets its real id, read
from android.R$<type> in the android-all jar that the build compiles against. `aapt package -x`
turns the source into an apk that aapt links against as a second -I; the values in it are dummies
(Robolectric's own framework resources are used at run time; only the ids must match).

usage: android_stub.py OUT_DIR FRAMEWORK_RES_APK ANDROID_ALL_JAR XML_FILE_OR_DIR...
"""
import os, re, subprocess, sys

ATTR_NAME = re.compile(r'\sandroid:([A-Za-z_][A-Za-z0-9_]*)\s*=')            # android:foo="..."
ATTR_DECL = re.compile(r'<(?:attr|item) name="android:([A-Za-z_][A-Za-z0-9_]*)"')  # styleables, styles
REF = re.compile(r'[@?]android:([a-z]+)/([A-Za-z_][A-Za-z0-9_.]*)')         # @android:color/x, ?android:attr/x
REF_ATTR = re.compile(r'\?android:([A-Za-z_][A-Za-z0-9_]*)\b(?!/)')        # ?android:x
DUMMY = {'color': '#00000000', 'drawable': '#00000000', 'dimen': '0dp', 'integer': '0',
         'bool': 'false', 'string': '', 'fraction': '0%'}
ALL_FORMATS = 'reference|string|integer|boolean|color|float|dimension|fraction'


def used_resources(paths):
    used = set()
    files = []
    for p in paths:
        if os.path.isdir(p):
            files += [os.path.join(d, f) for d, _, fs in os.walk(p) for f in fs if f.endswith('.xml')]
        elif os.path.isfile(p):
            files.append(p)
    for f in files:
        t = open(f, encoding='utf-8', errors='replace').read()
        used |= {('attr', n) for n in ATTR_NAME.findall(t)}
        used |= {('attr', n) for n in ATTR_DECL.findall(t)}
        used |= {('attr', n) for n in REF_ATTR.findall(t)}
        used |= set(REF.findall(t))
    return used


def framework_resources(apk):
    out = subprocess.run(['aapt', 'dump', 'resources', apk], capture_output=True, text=True).stdout
    return set(re.findall(r' android:([a-z]+)/([^:\s]+):', out))


def android_all_ids(jar, types):
    ids = {}
    javap = os.path.join(os.environ.get('JAVA_HOME', ''), 'bin', 'javap')
    javap = javap if os.path.exists(javap) else 'javap'
    for t in sorted(types):
        out = subprocess.run([javap, '-constants', '-cp', jar, 'android.R$' + t],
                             capture_output=True, text=True).stdout
        for name, value in re.findall(r'public static final int (\w+) = (-?\d+);', out):
            ids[(t, name)] = int(value)
    return ids


def main(out_dir, fw_apk, android_all, paths):
    missing = used_resources(paths) - framework_resources(fw_apk)
    ids = android_all_ids(android_all, {t for t, _ in missing})
    decl, public = [], []
    for t, n in sorted(missing):
        rid = ids.get((t, n.replace('.', '_')))
        if rid is None:
            print('android_stub: no id for android:%s/%s in android-all; aapt will report it' % (t, n),
                  file=sys.stderr)
            continue
        if t == 'attr':
            decl.append('<attr name="%s" format="%s"/>' % (n, ALL_FORMATS))
        elif t == 'style':
            decl.append('<style name="%s"/>' % n)
        else:
            decl.append('<item type="%s" name="%s">%s</item>' % (t, n, DUMMY.get(t, '')))
        public.append('<public type="%s" name="%s" id="0x%08x"/>' % (t, n, rid))
    os.makedirs(os.path.join(out_dir, 'res', 'values'), exist_ok=True)
    with open(os.path.join(out_dir, 'AndroidManifest.xml'), 'w') as f:
        f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    with open(os.path.join(out_dir, 'res', 'values', 'public.xml'), 'w') as f:
        f.write('<resources>\n  %s\n</resources>\n' % '\n  '.join(decl + public))
    print('android_stub: %d framework resources newer than API 29' % len(public))


if __name__ == '__main__':
    main(sys.argv[1], sys.argv[2], sys.argv[3], sys.argv[4:])
