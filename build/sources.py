#!/usr/bin/env python3
"""Lay out the sources that the build compiles (run by exec-maven-plugin, see pom.xml).

usage: sources.py OUT_DIR LIST_FILE FULL ROOT...
Copies every .kt and .java file under each ROOT (src/main/java, stubs) into OUT_DIR, keeping the
path below its root, except the paths named in LIST_FILE (one path from the project root a line,
a file or a folder; '#' starts a comment). With FULL=true the list is ignored: the full compile.
"""
import os, shutil, sys


def main(out, list_file, full, roots):
    excluded = set()
    if full != 'true' and os.path.exists(list_file):
        for line in open(list_file, encoding='utf-8'):
            line = line.split('#', 1)[0].strip().rstrip('/')
            if line:
                excluded.add(line)
    shutil.rmtree(out, ignore_errors=True)
    copied = 0
    for root in roots:
        for d, _, files in os.walk(root):
            for f in files:
                if not f.endswith(('.kt', '.java')):
                    continue
                path = os.path.normpath(os.path.join(d, f))
                parts = path.split(os.sep)
                if any('/'.join(parts[:i]) in excluded for i in range(1, len(parts) + 1)):
                    continue
                dest = os.path.join(out, os.path.relpath(path, root))
                os.makedirs(os.path.dirname(dest), exist_ok=True)
                shutil.copy2(path, dest)
                copied += 1
    print('sources: %d files to compile, %d list entries%s' % (copied, len(excluded),
          ' (full compile: list ignored)' if full == 'true' else ''))


if __name__ == '__main__':
    main(sys.argv[1], sys.argv[2], sys.argv[3], sys.argv[4:])
