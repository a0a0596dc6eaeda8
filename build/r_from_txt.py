#!/usr/bin/env python3
"""Writes the R class of an androidx aar from its R.txt (Debian's aapt can't read some aars' values).
Usage: r_from_txt.py OUT_DIR package=path/to/R.txt ..."""
import os, sys
from collections import defaultdict

out = sys.argv[1]
for arg in sys.argv[2:]:
    package, path = arg.split('=', 1)
    types = defaultdict(list)
    with open(path) as f:
        for line in f:
            parts = line.split(None, 3)
            if len(parts) == 4:
                kind, rtype, name, value = parts
                types[rtype].append((kind.replace('int[]', 'int[] '), name, value.strip().replace('{', 'new int[] {')))
    folder = os.path.join(out, *package.split('.'))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'R.java'), 'w') as f:
        f.write(f'package {package};\n\npublic final class R {{\n')
        for rtype, fields in types.items():
            f.write(f'    public static final class {rtype} {{\n')
            for kind, name, value in fields:
                f.write(f'        public static {kind.strip()} {name} = {value};\n')
            f.write('    }\n')
        f.write('}\n')
