#!/usr/bin/env python3
"""Rewrites the AARs' res/ folders (unpacked under target/aar) in the forms that aapt 1 reads:
<id name=".."/> becomes <item type="id" .../>, <macro> values replace their @macro/ references,
an android: attribute inside a declare-styleable loses the format it may not redefine, @id/
references become @+id/, android:lStar (API 31) goes, and folders for API levels past the framework's (29) go."""
import os
import re
import shutil
import sys

MACRO = re.compile(r'<macro name="([^"]+)">(.*?)</macro>\s*', re.S)
ANDROID_ATTR_FORMAT = re.compile(r'<attr format="[^"]*" name="(android:[^"]+)"')
ID_TAG = re.compile(r'<id name="([^"]+)"\s*/>')


def files(res):
    for root, _, names in os.walk(res):
        for name in names:
            if name.endswith(".xml"):
                yield os.path.join(root, name)


def main(dirs):
    for res in dirs:
        for name in os.listdir(res):
            level = re.search(r"-v(\d+)$", name)
            if level and int(level.group(1)) > 29:
                shutil.rmtree(os.path.join(res, name))
    macros = {}
    for res in dirs:
        for path in files(res):
            with open(path, encoding="utf-8") as f:
                text = f.read()
            for name, value in MACRO.findall(text):
                macros[name] = value.strip()
    for _ in range(5):  # a macro may name another
        for name, value in macros.items():
            macros[name] = re.sub(r"@macro/(\w+)", lambda m: macros.get(m.group(1), m.group(0)), value)
    for res in dirs:
        for path in files(res):
            with open(path, encoding="utf-8") as f:
                text = f.read()
            new = MACRO.sub("", text)
            new = re.sub(r"@macro/(\w+)", lambda m: macros[m.group(1)], new)
            new = ID_TAG.sub(r'<item type="id" name="\1"/>', new)
            new = new.replace('"@id/', '"@+id/')
            new = re.sub(r'<attr name="android:lStar"\s*/>|\s(android|app):lStar="[^"]*"', "", new)
            new = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item name="\1" type="dimen">\2</item>', new)
            new = ANDROID_ATTR_FORMAT.sub(r'<attr name="\1"', new)
            if new != text:
                with open(path, "w", encoding="utf-8") as f:
                    f.write(new)


if __name__ == "__main__":
    main(sys.argv[1:])
