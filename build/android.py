#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (see pom.xml).

Maven puts no AAR on a class path, so this unpacks each AAR copied to target/aar: its classes.jar
and libs/*.jar into target/classes, its res/ beside them. Then Debian's aapt makes R.java for the
app and every library package, and the resource apk that Robolectric loads.
"""
import glob, os, re, subprocess, zipfile
import xml.etree.ElementTree as ET

TARGET = "target"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def unpack(aar, res_dir):
    """Unpacks one AAR's classes and res; returns its manifest package."""
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                with zipfile.ZipFile(z.open(name)) as jar:
                    for entry in jar.namelist():
                        if not entry.startswith("META-INF") and not entry.endswith("/"):
                            jar.extract(entry, os.path.join(TARGET, "classes"))
            elif name.startswith("res/") and not name.endswith("/"):
                z.extract(name, res_dir)
        manifest = z.read("AndroidManifest.xml").decode("utf-8")
    return re.search(r'package="([^"]+)"', manifest).group(1)


def defined_attrs(res_dir):
    """Names of the attrs that the library defines, at top level or with a format in a styleable."""
    names = set()
    for values in glob.glob(os.path.join(res_dir, "res", "values*", "*.xml")):
        root = ET.parse(values).getroot()
        names.update(a.get("name") for a in root.findall("attr"))
        names.update(a.get("name") for a in root.iter("attr") if a.get("format") or len(a))
    return names


def fit_androidx_values(res_dir, support_attrs):
    """aapt v1 refuses parts of androidx's values that support 28 already holds or that are newer."""
    for values in glob.glob(os.path.join(res_dir, "res", "values*", "*.xml")):
        tree = ET.parse(values)
        root = tree.getroot()
        for child in list(root):
            if child.tag == "id":
                child.tag = "item"
                child.set("type", "id")
            elif child.tag == "attr" and child.get("name") in support_attrs:
                root.remove(child)
            elif child.tag == "declare-styleable":
                for attr in list(child):
                    if attr.get("name") == "android:lStar":
                        child.remove(attr)
                    elif attr.get("name") in support_attrs:
                        attr.attrib.pop("format", None)
                        for sub in list(attr):
                            attr.remove(sub)
        tree.write(values, encoding="utf-8", xml_declaration=True)


def main():
    libraries = []
    for aar in sorted(glob.glob(os.path.join(TARGET, "aar", "*.aar"))):
        res_dir = os.path.join(TARGET, "aar-res", os.path.basename(aar)[:-4])
        libraries.append((os.path.basename(aar).startswith("androidx."), res_dir, unpack(aar, res_dir)))
    support_attrs = set()
    for androidx, res_dir, _ in libraries:
        if not androidx:
            support_attrs |= defined_attrs(res_dir)
    for androidx, res_dir, _ in libraries:
        if androidx:
            fit_androidx_values(res_dir, support_attrs)
    # The app's res comes first (highest priority), androidx's last, else its abc_* layouts win.
    ordered = [r for a, r, _ in libraries if not a] + [r for a, r, _ in libraries if a]
    command = ["aapt", "package", "-f", "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml",
               "-I", FRAMEWORK, "-S", "src/main/res"]
    for res_dir in ordered:
        if os.path.isdir(os.path.join(res_dir, "res")):
            command += ["-S", os.path.join(res_dir, "res")]
    command += ["--extra-packages", ":".join(sorted({p for _, _, p in libraries})),
                "-m", "-J", os.path.join(TARGET, "generated-sources", "r"),
                "-F", os.path.join(TARGET, "resources.ap_")]
    os.makedirs(os.path.join(TARGET, "generated-sources", "r"), exist_ok=True)
    subprocess.run(command, check=True)


if __name__ == "__main__":
    main()
