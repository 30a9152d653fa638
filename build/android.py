"""Android build steps that Maven has no plugin for (run by exec-maven-plugin in generate-sources).

Unpacks the resolved AARs (classes onto the class path, resources for aapt), rewrites the
aapt2-only syntax of their values files into what Debian's aapt v1 reads, runs aapt to make
the resource APK and com.sylalor.colornote.R, writes each library's R from its R.txt with the
app's ids, and writes Robolectric's test config.
"""
import os, re, shutil, subprocess, sys, zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.abspath(sys.argv[1]) if len(sys.argv) > 1 else os.path.join(BASE, 'target')
AAR_DIR = os.path.join(TARGET, 'aar')
GEN = os.path.join(TARGET, 'generated-sources', 'aapt')
OUT = os.path.join(TARGET, 'android')
MANIFEST = os.path.join(BASE, 'src', 'main', 'AndroidManifest.xml')
RES = os.path.join(BASE, 'src', 'main', 'res')
ASSETS = os.path.join(BASE, 'src', 'main', 'assets')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
PACKAGE = 'com.sylalor.colornote'


def ensure_tools():
    if shutil.which('aapt') and os.path.exists(FRAMEWORK) and shutil.which('unzip'):
        return
    cmd = ['apt-get', 'install', '-y', 'aapt', 'android-framework-res', 'unzip']
    if subprocess.call(cmd) != 0:
        subprocess.check_call(['apt-get', 'update'])
        subprocess.check_call(cmd)


def read_list(name):
    path = os.path.join(TARGET, name)
    if not os.path.exists(path):
        return []
    text = open(path).read().strip()
    return [p for p in text.split(os.pathsep) if p]


def unpack(aar, classes_dir):
    name = os.path.basename(aar)[:-4]
    dest = os.path.join(AAR_DIR, name)
    stamp = os.path.join(dest, '.stamp')
    if not os.path.exists(stamp):
        shutil.rmtree(dest, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(dest)
        rewrite_values(os.path.join(dest, 'res'))
        open(stamp, 'w').close()
    os.makedirs(classes_dir, exist_ok=True)
    jars = [os.path.join(dest, 'classes.jar')]
    libs = os.path.join(dest, 'libs')
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith('.jar')]
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for entry in z.namelist():
                    if entry.endswith('.class') and not entry.startswith('META-INF/'):
                        z.extract(entry, classes_dir)
    return dest


MACRO = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', re.S)


def rewrite_values(res):
    if not os.path.isdir(res):
        return
    macros = {}
    files = []
    for d in os.listdir(res):
        if d.startswith('values'):
            for f in os.listdir(os.path.join(res, d)):
                path = os.path.join(res, d, f)
                text = open(path, encoding='utf-8').read()
                for m in MACRO.finditer(text):
                    macros[m.group(1)] = m.group(2).strip()
                files.append((path, text))
    fractions = set()
    for _, text in files:
        fractions.update(re.findall(r'<dimen\s+name="([^"]+)"\s*>[0-9.]+%</dimen>', text))
    for path, text in files:
        text = MACRO.sub('', text)
        for name in fractions:
            text = text.replace('@dimen/%s<' % name, '@fraction/%s<' % name)
        for name, value in macros.items():
            text = text.replace('>@macro/%s<' % name, '>%s<' % value)
        text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<attr\s+format="[^"]*"\s+name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', text)
        text = re.sub(r'<attr\s+name="(android:[^"]+)"\s+format="[^"]*"\s*/>', r'<attr name="\1"/>', text)
        text = re.sub(r'<dimen\s+name="([^"]+)"\s*>([0-9.]+%)</dimen>',
                      r'<item type="fraction" name="\1">\2</item>', text)
        open(path, 'w', encoding='utf-8').write(text)


ID_REF = re.compile(r'@\+?id/([A-Za-z0-9_.]+)')


def declare_ids(res_dirs, dest):
    names = set()
    for res in res_dirs:
        for root, _, fs in os.walk(res):
            for f in fs:
                if f.endswith('.xml'):
                    names.update(ID_REF.findall(open(os.path.join(root, f), encoding='utf-8').read()))
    os.makedirs(os.path.join(dest, 'values'), exist_ok=True)
    with open(os.path.join(dest, 'values', 'ids.xml'), 'w') as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for n in sorted(names):
            out.write('  <item type="id" name="%s"/>\n' % n)
        out.write('</resources>\n')


def read_symbols(path):
    symbols = {}
    for line in open(path):
        parts = line.split(' ', 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def write_library_r(aar_dir, app_symbols):
    rtxt = os.path.join(aar_dir, 'R.txt')
    manifest = os.path.join(aar_dir, 'AndroidManifest.xml')
    if not os.path.exists(rtxt) or not os.path.exists(manifest):
        return
    package = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
    if package == PACKAGE:
        return
    by_type = {}
    for line in open(rtxt):
        parts = line.split(' ', 3)
        if len(parts) != 4:
            continue
        kind, rtype, name, value = parts[0], parts[1], parts[2], parts[3].strip()
        if (rtype, name) in app_symbols:
            value = app_symbols[(rtype, name)][1]
        elif kind == 'int':
            value = value if rtype == 'styleable' else '0'
        by_type.setdefault(rtype, []).append((kind, name, value))
    out_dir = os.path.join(GEN, *package.split('.'))
    os.makedirs(out_dir, exist_ok=True)
    with open(os.path.join(out_dir, 'R.java'), 'w') as out:
        out.write('package %s;\n\npublic final class R {\n' % package)
        for rtype in sorted(by_type):
            out.write('  public static final class %s {\n' % rtype)
            for kind, name, value in by_type[rtype]:
                out.write('    public static %s %s = %s;\n' % (kind, name, value.replace('{', '{ ').replace('}', ' }') if kind != 'int' else value))
            out.write('  }\n')
        out.write('}\n')


def main():
    ensure_tools()
    os.makedirs(GEN, exist_ok=True)
    os.makedirs(OUT, exist_ok=True)
    runtime = read_list('aars.txt')
    test_only = [a for a in read_list('aars-test.txt') if a not in runtime]
    aar_dirs = [unpack(a, os.path.join(TARGET, 'classes')) for a in runtime]
    for a in test_only:
        unpack(a, os.path.join(TARGET, 'test-classes'))
    res_dirs = [os.path.join(d, 'res') for d in aar_dirs if os.path.isdir(os.path.join(d, 'res'))]
    ids = os.path.join(TARGET, 'ids')
    declare_ids([RES] + res_dirs, ids)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--max-res-version', '29',
           '-M', MANIFEST, '-I', FRAMEWORK, '-S', RES, '-S', ids]
    for r in res_dirs:
        cmd += ['-S', r]
    if os.path.isdir(ASSETS):
        cmd += ['-A', ASSETS]
    cmd += ['-J', GEN, '--output-text-symbols', OUT, '-F', os.path.join(OUT, 'resources.ap_')]
    subprocess.check_call(cmd)
    app_symbols = read_symbols(os.path.join(OUT, 'R.txt'))
    for d in aar_dirs:
        write_library_r(d, app_symbols)
    config_dir = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config_dir, exist_ok=True)
    with open(os.path.join(config_dir, 'test_config.properties'), 'w') as out:
        out.write('android_merged_manifest=%s\n' % MANIFEST)
        out.write('android_resource_apk=%s\n' % os.path.join(OUT, 'resources.ap_'))
        out.write('android_custom_package=%s\n' % PACKAGE)


if __name__ == '__main__':
    sys.exit(main())
