// Jest reporter: turns each test file's results into TeamCity service messages for the IDE's test tree.
// A file is a suite with locationHint 'file://<abs>' (no line); describe blocks are nested suites and tests
// are named by their bare title, both located at 'file://<abs>:<line>'. The files listed in the file named by
// OBRIRO_JEST_TEST_LIST_FILE are announced first as a pending tree. A file's results are written at once,
// since files run in parallel.
import fs from 'node:fs';
import path from 'node:path';

const esc = (s) => String(s ?? '').replace(/[|'\[\]\n\r\u0085\u2028\u2029]/g, (c) =>
  '|' + ({ '\n': 'n', '\r': 'r', '\u0085': 'x', '\u2028': 'l', '\u2029': 'p' }[c] ?? c));

const msg = (name, attrs = {}) =>
  `##teamcity[${name}${Object.entries(attrs).map(([k, v]) => ` ${k}='${esc(v)}'`).join('')}]\n`;

const plain = (s) => String(s ?? '').replace(/\x1b\[[0-9;]*m/g, '');

const escapeRegex = (s) => s.replace(/[.*+?^${}()|[\]\\]/g, '\\$&');

const SKIPPED = new Set(['pending', 'skipped', 'todo', 'disabled']);

/** The text before the stack is the message; the stack, without the test runner's own frames, the details. */
function failure(text) {
  const lines = plain(text).split('\n');
  let i = lines.findIndex((l) => /^\s+at /.test(l));
  if (i < 0) i = lines.length;
  const stack = lines.slice(i).filter((l) => !l.includes('node_modules') && !l.includes('(<anonymous>)'));
  return { message: lines.slice(0, i).join('\n').trim(), details: stack.join('\n') };
}

export default class JestTeamCityReporter {
  constructor(globalConfig) {
    this.rootDir = globalConfig.rootDir;
    // Tests left out by -t come back as pending: they are not shown.
    this.pattern = globalConfig.testNamePattern ? new RegExp(globalConfig.testNamePattern, 'i') : null;
  }

  fileName(file) {
    return path.relative(this.rootDir, file).split(path.sep).join('/');
  }

  onRunStart() {
    const list = process.env.OBRIRO_JEST_TEST_LIST_FILE;
    if (!list || !fs.existsSync(list)) return;
    let out = '';
    for (const file of fs.readFileSync(list, 'utf8').split(/\r?\n/).filter(Boolean)) {
      const name = this.fileName(file);
      out += msg('suiteTreeStarted', { name, locationHint: `file://${file}`, metainfo: 'pending' });
      out += msg('suiteTreeEnded', { name });
    }
    process.stdout.write(out + msg('treeEnded'));
  }

  onTestFileResult(test, result) {
    const file = result.testFilePath;
    const url = `file://${file}`;
    const name = this.fileName(file);
    let source = '';
    try {
      source = fs.readFileSync(file, 'utf8');
    } catch {
      // no describe lines then
    }
    let out = msg('testSuiteStarted', { name, locationHint: url });
    const open = []; // describe blocks: { title, at }
    for (const t of result.testResults) {
      if (this.pattern && !this.pattern.test(t.fullName)) continue;
      const titles = t.ancestorTitles;
      let k = 0;
      while (k < open.length && k < titles.length && open[k].title === titles[k]) k++;
      while (open.length > k) out += msg('testSuiteFinished', { name: open.pop().title });
      for (; k < titles.length; k++) {
        // The describe call's line, searched in the source after the enclosing one.
        const from = open.length ? open[open.length - 1].at : 0;
        const re = new RegExp(`\\b(?:describe|suite)(?:\\.\\w+)*\\s*\\(\\s*(['"\`])${escapeRegex(titles[k])}\\1`, 'g');
        re.lastIndex = from;
        const at = re.exec(source)?.index ?? -1;
        const line = at >= 0 ? source.slice(0, at).split('\n').length : t.location?.line;
        open.push({ title: titles[k], at: Math.max(at, from) });
        out += msg('testSuiteStarted', { name: titles[k], locationHint: line ? `${url}:${line}` : url });
      }
      const locationHint = t.location ? `${url}:${t.location.line}` : url;
      if (SKIPPED.has(t.status)) {
        out += msg('testIgnored', { name: t.title, locationHint, message: t.status === 'todo' ? 'todo' : '' });
        continue;
      }
      out += msg('testStarted', { name: t.title, locationHint });
      if (t.status === 'failed') out += msg('testFailed', { name: t.title, ...failure(t.failureMessages.join('\n')) });
      out += msg('testFinished', { name: t.title, duration: t.duration ?? 0 });
    }
    while (open.length) out += msg('testSuiteFinished', { name: open.pop().title });
    if (result.testExecError) {
      const title = 'Test suite failed to run';
      out += msg('testStarted', { name: title, locationHint: url });
      out += msg('testFailed', { name: title, message: plain(result.testExecError.message), details: plain(result.failureMessage) });
      out += msg('testFinished', { name: title });
    }
    out += msg('testSuiteFinished', { name });
    for (const entry of result.console ?? []) out += `${entry.message}\n`;
    process.stdout.write(out);
  }
}
