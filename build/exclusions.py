#!/usr/bin/env python3
"""Bring excluded-sources.txt to what compiles now: the files that fail to compile, and those that
fail only because a listed file is left out, are listed; every other file is built.

usage: python3 build/exclusions.py [BUILD_DIR]   (default /tmp/soldelio-exclusions; runs mvn -o)
Starts from an empty list, compiles, adds each file that reports an error, and repeats until the
build (Kotlin, then javac) passes. Writes excluded-sources.txt, sorted, each path with the first
error that put it there (the why).
"""
import os, re, subprocess, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
LIST = os.path.join(ROOT, 'excluded-sources.txt')
ERR = re.compile(r'\[ERROR\] (?:file://)?(/\S+?\.(?:kt|java))[:\[][\d:,\[\]]*\s*(.*)')


def source_path(p):
    rel = p.split('/sources/', 1)[1]
    for root in ('src/main/java', 'stubs'):
        if os.path.exists(os.path.join(ROOT, root, rel)):
            return root + '/' + rel
    raise SystemExit('unknown source ' + p)


def main(build_dir):
    listed = {}
    while True:
        with open(LIST, 'w') as f:
            f.write(''.join('%s  # %s\n' % (p, listed[p]) for p in sorted(listed)))
        out = subprocess.run(['mvn', '-B', '-o', 'clean', 'compile', '-Dbuild.dir=' + build_dir],
                             cwd=ROOT, capture_output=True, text=True).stdout
        failed = {}
        for m in ERR.finditer(out):
            if '/sources/' in m.group(1):
                failed.setdefault(source_path(m.group(1)), m.group(2).strip()[:160])
        if 'BUILD SUCCESS' in out:
            break
        if not set(failed) - set(listed):
            sys.stdout.write(out[-3000:])
            raise SystemExit('build fails, but names no new source file')
        for p, why in failed.items():
            listed.setdefault(p, why)
        print('listed %d files' % len(listed), flush=True)
    print('done: %d files listed in %s' % (len(listed), LIST))


if __name__ == '__main__':
    main(sys.argv[1] if len(sys.argv) > 1 else '/tmp/soldelio-exclusions')
