"""Writes the R class of each AAR library from the merged R.txt that aapt wrote.

Usage: library-r.py MERGED_R_TXT OUT_DIR LIBRARY_DIR...
Each library folder holds its own R.txt (the names it uses) and AndroidManifest.xml (its
package); its R class gets those names with the ids of the merged resources.
"""
import collections
import os
import re
import sys


def entries(path):
    with open(path) as f:
        for line in f:
            parts = line.split(None, 3)
            if len(parts) == 4:
                yield (parts[1], parts[2]), (parts[0], parts[3].strip())


def main(merged_path, out_dir, library_dirs):
    merged = dict(entries(merged_path))
    by_package = collections.defaultdict(dict)
    for folder in library_dirs:
        with open(os.path.join(folder, "AndroidManifest.xml")) as f:
            package = re.search(r'package="([^"]+)"', f.read()).group(1)
        for key, _ in entries(os.path.join(folder, "R.txt")):
            if key in merged:
                by_package[package][key] = merged[key]
    for package, names in by_package.items():
        types = collections.defaultdict(list)
        for (res_type, name), (java_type, value) in sorted(names.items()):
            value = value.replace("{", "{ ").replace("}", " }") if java_type == "int[]" else value
            types[res_type].append(f"    public static {java_type} {name} = {value};")
        body = "\n".join(f"  public static final class {t} {{\n" + "\n".join(lines) + "\n  }"
                         for t, lines in types.items())
        folder = os.path.join(out_dir, *package.split("."))
        os.makedirs(folder, exist_ok=True)
        with open(os.path.join(folder, "R.java"), "w") as f:
            f.write(f"package {package};\n\npublic final class R {{\n{body}\n}}\n")


if __name__ == "__main__":
    main(sys.argv[1], sys.argv[2], sys.argv[3:])
