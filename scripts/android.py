#!/usr/bin/env python3
"""Android build steps that Maven has no plugin for (called by prepare.sh).

closure  LIBS OUT   resolve the closure of LIBS (dependency:tree, highest version per group:artifact) -> OUT/closure.txt
fetch    REPO OUT   download the closure's AARs that REPO lacks (one Maven run)
pomcheck POM OUT    say which closure entries pom.xml lacks, as <dependency> lines to paste
unpack   REPO OUT   each AAR of the closure: classes.jar (+ libs/*.jar) -> REPO as a plain jar; patched res/, R.txt, package -> OUT
rjava    OUT GEN    each library's R.java (only the symbols of its R.txt, with the app's ids from OUT/R.txt)
"""
import os, re, shutil, subprocess, sys, zipfile

COORD = re.compile(r"([\w.-]+):([\w.-]+):(jar|aar|pom)(?::[\w.-]+)?:([^:\s]+):(compile|runtime|test|provided)")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def vkey(v):
    """Maven-like order: numbers numerically, a qualifier (alpha, beta, rc) before the release."""
    parts = re.split(r"[.-]", v)
    key = []
    for p in parts:
        key.append((2, int(p), "") if p.isdigit() else (0, 0, p))
    return key + [(1, 0, "")]


def mvn(*args):
    r = subprocess.run(["mvn", "-B", "-q"] + list(args), capture_output=True, text=True)
    if r.returncode:
        sys.exit(r.stdout[-4000:] + r.stderr[-2000:])


def read_closure(out):
    rows = []
    with open(os.path.join(out, "closure.txt")) as f:
        for line in f:
            g, a, v, pack, scope = line.split()
            rows.append((g, a, v, pack, scope))
    return rows


def closure(libs_file, out):
    top = []
    for line in open(libs_file):
        line = line.split("#")[0].strip()
        if line:
            f = line.split(":")
            top.append((f[0], f[1], f[2], f[3] if len(f) > 3 else "compile"))
    repo = os.environ["REPO"]
    pins = {(g, a): v for g, a, v, s in top if s == "pin"}
    fixed = set(pins)
    top = [t for t in top if t[3] != "pin"]
    os.makedirs(out, exist_ok=True)
    pom, tree = os.path.join(out, "resolve-pom.xml"), os.path.join(out, "tree.txt")
    for _ in range(6):
        dm = "".join(f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
                     f"<type>{t}</type></dependency>" for (g, a), v in sorted(pins.items()) for t in ("jar", "aar"))
        deps = "".join(f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
                       f"<scope>{'test' if s == 'test' else 'compile'}</scope></dependency>" for g, a, v, s in top)
        with open(pom, "w") as f:
            f.write("<project><modelVersion>4.0.0</modelVersion><groupId>local</groupId><artifactId>closure</artifactId>"
                    "<version>1</version><packaging>pom</packaging><dependencyManagement><dependencies>" + dm +
                    "</dependencies></dependencyManagement><dependencies>" + deps + "</dependencies></project>")
        mvn("-f", pom, "-Dmaven.repo.local=" + repo, "org.apache.maven.plugins:maven-dependency-plugin:3.8.1:tree",
            "-Dverbose", "-DoutputFile=" + tree)
        high, scope, edges, stack = {}, {}, {}, []
        for line in open(tree).read().splitlines()[1:]:
            m = COORD.search(line)
            if not m:
                continue
            g, a, t, v, s = m.groups()
            mm = re.search(r"version managed from ([^;)\s]+)", line)
            for ver in [v] + ([mm.group(1)] if mm and (g, a) not in fixed else []):
                if (g, a) not in high or vkey(ver) > vkey(high[(g, a)]):
                    high[(g, a)] = ver
            depth = m.start() // 3
            if s != "test" or scope.get((g, a)) != "compile":
                scope[(g, a)] = "test" if s == "test" else "compile"
            del stack[depth - 1:]
            if stack:
                edges.setdefault(stack[-1], []).append((g, a))
            stack.append((g, a))
        stable = all(pins.get(k) == v for k, v in high.items())
        for k, v in high.items():
            if k not in fixed and (k not in pins or vkey(v) > vkey(pins[k])):
                pins[k] = v
        if stable:
            break
    # order: dependents before their dependencies (aapt's -S order), starting from the top-level libraries
    order, seen = [], set()

    def visit(k):
        if k in seen:
            return
        seen.add(k)
        for c in edges.get(k, []):
            visit(c)
        order.append(k)
    for g, a, v, s in top:
        visit((g, a))
    with open(os.path.join(out, "closure.txt"), "w") as f:
        for g, a in reversed(order):
            pomfile = f"{repo}/{g.replace('.', '/')}/{a}/{pins[(g, a)]}/{a}-{pins[(g, a)]}.pom"
            pm = re.search(r"<packaging>\s*(\w+)", open(pomfile).read()) if os.path.exists(pomfile) else None
            f.write(f"{g} {a} {pins[(g, a)]} {pm.group(1) if pm else 'jar'} {scope[(g, a)]}\n")


def fetch(repo, out):
    aars = [(g, a, v) for g, a, v, pack, scope in read_closure(out) if pack == "aar"
            and not os.path.exists(f"{repo}/{g.replace('.', '/')}/{a}/{v}/{a}-{v}.aar")]
    if not aars:
        return
    pom = os.path.join(out, "fetch-pom.xml")
    with open(pom, "w") as f:
        f.write("<project><modelVersion>4.0.0</modelVersion><groupId>local</groupId><artifactId>fetch</artifactId>"
                "<version>1</version><packaging>pom</packaging><dependencies>" + "".join(
                    f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>aar</type>"
                    "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>"
                    "</dependency>" for g, a, v in aars) + "</dependencies></project>")
    mvn("-f", pom, "-Dmaven.repo.local=" + repo, "org.apache.maven.plugins:maven-dependency-plugin:3.8.1:resolve")


def pomcheck(pom, out):
    text = re.sub(r"\s+", "", re.sub(r"<dependencyManagement>.*</dependencyManagement>", "", open(pom).read(), flags=re.S))
    missing = []
    for g, a, v, pack, scope in read_closure(out):
        if pack == "pom":
            continue
        dep = f"<groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
        if dep not in text:
            sc = "<scope>test</scope>" if scope == "test" else ""
            missing.append(f"<dependency>{dep}{sc}<exclusions><exclusion><groupId>*</groupId>"
                           f"<artifactId>*</artifactId></exclusion></exclusions></dependency>")
    if missing:
        sys.exit("pom.xml lacks these entries of the closure (or has other versions):\n" + "\n".join(missing))


def framework_attrs(out):
    path = os.path.join(out, "framework-attrs.txt")
    if not os.path.exists(path):
        dump = subprocess.run(["aapt", "d", "resources", FRAMEWORK], capture_output=True, text=True).stdout
        with open(path, "w") as f:
            f.write("\n".join(sorted(set(re.findall(r"android:attr/(\w+):", dump)))))
    return set(open(path).read().split())


def patch_values(text, known):
    """aapt v1 fixes: <id name> tags, framework attrs newer than API 29, format= on android: attrs, duplicate attrs."""
    text = re.sub(r"<id\s+name=(\"[^\"]+\")\s*/>", r'<item type="id" name=\1/>', text)
    text = re.sub(r"<id\s+name=(\"[^\"]+\")\s*>\s*</id>", r'<item type="id" name=\1/>', text)

    def unknown(m):
        return m.group(1) not in known
    text = re.sub(r"<attr\s+[^>]*?name=\"android:(\w+)\"[^>]*/>",
                  lambda m: "" if unknown(m) else re.sub(r"\s+format=\"[^\"]*\"", "", m.group(0)), text)
    text = re.sub(r"<item\s+name=\"android:(\w+)\"[^>]*>[^<]*</item>", lambda m: "" if unknown(m) else m.group(0), text)

    def dedup(block):
        seen = set()

        def one(m):
            name = re.search(r"name=\"([^\"]+)\"", m.group(0)).group(1)
            if name in seen:
                return ""
            seen.add(name)
            return m.group(0)
        return re.sub(r"<attr\s[^>]*?/>|<attr\s[^>]*?>.*?</attr>", one, block.group(0), flags=re.S)
    return re.sub(r"<declare-styleable\b.*?</declare-styleable>", dedup, text, flags=re.S)


def patch_res(src, dst, known):
    for d in sorted(os.listdir(src)):
        v = re.search(r"-v(\d+)(-|$)", d)
        if v and int(v.group(1)) >= 30:
            continue
        os.makedirs(os.path.join(dst, d), exist_ok=True)
        for name in os.listdir(os.path.join(src, d)):
            s, t = os.path.join(src, d, name), os.path.join(dst, d, name)
            if not name.endswith(".xml"):
                shutil.copyfile(s, t)
                continue
            text = open(s, encoding="utf-8").read()
            if d.startswith("values"):
                text = patch_values(text, known)
            text = re.sub(r"\s+android:(\w+)=\"[^\"]*\"", lambda m: m.group(0) if m.group(1) in known else "", text)
            with open(t, "w", encoding="utf-8") as f:
                f.write(text)


def unpack(repo, out):
    known = framework_attrs(out)
    libs = os.path.join(out, "libs")
    os.makedirs(libs, exist_ok=True)
    for g, a, v, pack, scope in read_closure(out):
        if pack != "aar":
            continue
        base = f"{repo}/{g.replace('.', '/')}/{a}/{v}/{a}-{v}"
        name, jar = f"{g}_{a}", base + ".jar"
        done = os.path.join(libs, name + ".done")
        if os.path.exists(done) and os.path.exists(jar) and open(done).read() == v:
            continue
        work = os.path.join(libs, name)
        shutil.rmtree(work, ignore_errors=True)
        with zipfile.ZipFile(base + ".aar") as z:
            z.extractall(work)
        # classes.jar + libs/*.jar as one jar under the AAR's own coordinates (like install-file, generatePom=false)
        jars = [os.path.join(work, "classes.jar")] if os.path.exists(os.path.join(work, "classes.jar")) else []
        if os.path.isdir(os.path.join(work, "libs")):
            jars += sorted(os.path.join(work, "libs", j) for j in os.listdir(os.path.join(work, "libs")) if j.endswith(".jar"))
        names = set()
        with zipfile.ZipFile(jar + ".tmp", "w", zipfile.ZIP_DEFLATED) as zo:
            for j in jars:
                with zipfile.ZipFile(j) as zi:
                    for e in zi.infolist():
                        if e.filename not in names:
                            names.add(e.filename)
                            zo.writestr(e, zi.read(e))
        os.replace(jar + ".tmp", jar)
        remote = os.path.join(os.path.dirname(jar), "_remote.repositories")
        lines = open(remote).read().splitlines() if os.path.exists(remote) else []
        key = os.path.basename(jar) + ">"
        with open(remote, "w") as f:
            f.write("\n".join([l for l in lines if not l.startswith(key)] + [key + "="]) + "\n")
        if os.path.isdir(os.path.join(work, "res")) and os.listdir(os.path.join(work, "res")):
            patch_res(os.path.join(work, "res"), os.path.join(work, "res-patched"), known)
        with open(done, "w") as f:
            f.write(v)
    # aapt's library res dirs, in closure order (dependents first)
    dirs = "".join(os.path.join(libs, f"{g}_{a}", "res-patched") + "\n" for g, a, v, pack, scope in read_closure(out)
                   if pack == "aar" and scope != "test" and os.path.isdir(os.path.join(libs, f"{g}_{a}", "res-patched")))
    path = os.path.join(out, "resdirs.txt")
    if not os.path.exists(path) or open(path).read() != dirs:
        with open(path, "w") as f:
            f.write(dirs)


def read_rtxt(path):
    rows = {}
    for line in open(path):
        p = line.split(None, 3)
        if len(p) == 4:
            rows[(p[1], p[2])] = (p[0], p[3].strip())
    return rows


def rjava(out, gen):
    app = read_rtxt(os.path.join(out, "R.txt"))
    packages = {}
    for g, a, v, pack, scope in read_closure(out):
        work = os.path.join(out, "libs", f"{g}_{a}")
        rtxt = os.path.join(work, "R.txt")
        if pack != "aar" or not os.path.exists(rtxt) or os.path.getsize(rtxt) == 0:
            continue
        pkg = re.search(r"package=\"([\w.]+)\"", open(os.path.join(work, "AndroidManifest.xml")).read()).group(1)
        packages.setdefault(pkg, {}).update(read_rtxt(rtxt))
    missing = []
    for pkg, syms in sorted(packages.items()):
        classes = {}
        for (cls, name), (typ, _) in syms.items():
            if (cls, name) in app:
                classes.setdefault(cls, []).append((app[(cls, name)][0], name, app[(cls, name)][1]))
            elif cls == "styleable" and "_android_" in name and (cls, name.replace("_android_", "_")) in app:
                # core 1.7.0 reads ColorStateListItem_android_lStar on SDK 31+: alias of the app's lStar index
                classes.setdefault(cls, []).append((typ, name, app[(cls, name.replace("_android_", "_"))][1]))
            else:
                missing.append(f"{pkg}.R.{cls}.{name}")
        d = os.path.join(gen, *pkg.split("."))
        os.makedirs(d, exist_ok=True)
        with open(os.path.join(d, "R.java"), "w") as f:
            f.write(f"/* Generated by scripts/android.py from the library's R.txt with the app's ids. */\npackage {pkg};\n\n"
                    "public final class R {\n")
            for cls in sorted(classes):
                f.write(f"  public static final class {cls} {{\n")
                for typ, name, val in sorted(classes[cls], key=lambda r: r[1]):
                    val = val.replace("{", "{ ").replace("}", " }") if typ == "int[]" else val
                    f.write(f"    public static final {typ} {name} = {val};\n")
                f.write("  }\n")
            f.write("}\n")
    with open(os.path.join(out, "rjava-missing.txt"), "w") as f:
        f.write("\n".join(missing) + "\n")


if __name__ == "__main__":
    cmd, args = sys.argv[1], sys.argv[2:]
    {"closure": closure, "fetch": fetch, "pomcheck": pomcheck, "unpack": unpack, "rjava": rjava}[cmd](*args)
