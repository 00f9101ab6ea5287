#!/usr/bin/env python3
"""Recomputes the compile set: compiles src/main/java, stubs/ and the generated R classes with javac, leaves out each
first-commit file that fails (again and again, until the rest compiles) and writes the result as the <excludes> list of
maven-compiler-plugin in pom.xml. A file added since the first commit (or one in stubs/) that fails is an error: it is
printed and nothing is written. Run `mvn -q generate-sources` first (R classes, AAR classes).
The errors of the first pass (every file) stay in target/compile-set-first.log.
Usage: python3 build/compile-set.py [--dry-run]"""
import os, re, subprocess, sys, tempfile

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(root)
first = subprocess.run(['git', 'rev-list', '--max-parents=0', 'HEAD'], capture_output=True, text=True).stdout.split()[-1]
original = set(subprocess.run(['git', 'ls-tree', '-r', '--name-only', first, 'src/main/java'],
                              capture_output=True, text=True).stdout.split())
cp_file = 'target/compile-classpath.txt'
if not os.path.exists(cp_file) or os.path.getmtime(cp_file) < os.path.getmtime('pom.xml'):
    subprocess.run(['mvn', '-q', '-B', 'dependency:build-classpath', '-Dmdep.includeScope=compile',
                    '-Dmdep.outputFile=' + cp_file], check=True)
cp = ':'.join(['target/classes'] + [p for p in open(cp_file).read().strip().split(':') if not p.endswith('.aar')])
sources = []
for top in ('src/main/java', 'stubs', 'target/generated-sources/r'):
    for d, _, fs in os.walk(top):
        sources += [os.path.join(d, f) for f in fs if f.endswith('.java')]
# Copies of a screen that stands twice, kept out although they compile: their callers and the manifest use the other
# copy (README "Copies kept out on purpose").
excluded = {'src/main/java/com/valletix/jalrorix/ui/ClockHelpActivity.java',
            'src/main/java/com/valletix/jalrorix/ui/ClockHelpDetailActivity.java'}
first_pass = True
out = tempfile.mkdtemp()
while True:
    files = [f for f in sorted(sources) if f not in excluded]
    with open(out + '/files', 'w') as fh:
        fh.write('\n'.join(files))
    r = subprocess.run(['javac', '-J-Xmx2g', '--release', '17', '-proc:none', '-nowarn', '-encoding', 'UTF-8',
                        '-Xmaxerrs', '100000', '-implicit:none', '-d', out + '/classes', '-cp', cp, '-sourcepath', '',
                        '@' + out + '/files'], capture_output=True, text=True)
    if first_pass:
        first_pass = False
        open('target/compile-set-first.log', 'w').write(r.stdout + r.stderr)
    failing = set(re.findall(r'^(\S+\.java):\d+: error', r.stdout + r.stderr, re.M))
    if r.returncode == 0:
        break
    bad = [f for f in failing if f not in original]
    if bad or not failing:
        sys.stdout.write(r.stdout + r.stderr)
        print('compile-set: these files are not first-commit files and do not compile:', ' '.join(sorted(bad)))
        sys.exit(1)
    excluded |= failing
names = sorted(f[len('src/main/java/'):].replace('$', '?') for f in excluded)
print('compile-set: %d of %d first-commit files compile; %d left out' % (len(original) - len(names), len(original), len(names)))
if '--dry-run' not in sys.argv:
    pom = open('pom.xml').read()
    block = ''.join('            <exclude>%s</exclude>\n' % n for n in names)
    pom = re.sub(r'(          <excludes>\n).*?(          </excludes>)', lambda m: m.group(1) + block + m.group(2), pom, flags=re.S)
    open('pom.xml', 'w').write(pom)
