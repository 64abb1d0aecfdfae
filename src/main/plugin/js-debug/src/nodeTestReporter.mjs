// node:test reporter: turns the test events into TeamCity service messages for the IDE's test tree.
// A started node becomes a suite once a child starts under it; otherwise it is reported as a test when it ends.
const esc = (s) => String(s ?? '').replace(/[|'\[\]\n\r\u0085\u2028\u2029]/g, (c) =>
  '|' + ({ '\n': 'n', '\r': 'r', '\u0085': 'x', '\u2028': 'l', '\u2029': 'p' }[c] ?? c));

const msg = (name, attrs) =>
  `##teamcity[${name}${Object.entries(attrs).map(([k, v]) => ` ${k}='${esc(v)}'`).join('')}]\n`;

const location = (file) => (file ? `file://${file}` : undefined);

function failure(error) {
  const cause = error?.cause ?? error;
  const message = cause instanceof Error ? cause.message : String(cause ?? 'failed');
  const details = cause instanceof Error ? cause.stack ?? '' : '';
  return { message, details };
}

export default async function* nodeTestReporter(source) {
  const open = []; // nodes started and not yet ended: { name, file, suite }
  const startSuite = (node) => {
    node.suite = true;
    return msg('testSuiteStarted', { name: node.name, locationHint: location(node.file) });
  };
  for await (const { type, data } of source) {
    switch (type) {
      case 'test:start': {
        let out = '';
        const parent = open[open.length - 1];
        if (parent && !parent.suite) out += startSuite(parent);
        open.push({ name: data.name, file: data.file, suite: false });
        if (out) yield out;
        break;
      }
      case 'test:pass':
      case 'test:fail': {
        const node = open[open.length - 1]?.name === data.name ? open.pop() : { name: data.name, file: data.file, suite: false };
        const { details = {} } = data;
        let out = '';
        if (!node.suite && details.type === 'suite') out += startSuite(node);
        if (node.suite) {
          const error = details.error;
          if (type === 'test:fail' && error?.failureType !== 'subtestsFailed') {
            out += msg('message', { text: `${node.name}: ${failure(error).message}`, status: 'ERROR' });
          }
          out += msg('testSuiteFinished', { name: node.name });
        } else {
          if (data.skip !== undefined || data.todo !== undefined) {
            const reason = data.skip ?? data.todo;
            out += msg('testIgnored', { name: node.name, locationHint: location(node.file), message: typeof reason === 'string' ? reason : '' });
          } else {
            out += msg('testStarted', { name: node.name, locationHint: location(node.file) });
            if (type === 'test:fail') out += msg('testFailed', { name: node.name, ...failure(details.error) });
            out += msg('testFinished', { name: node.name, duration: Math.round(details.duration_ms ?? 0) });
          }
        }
        yield out;
        break;
      }
      case 'test:stdout':
      case 'test:stderr':
        yield data.message;
        break;
      case 'test:diagnostic':
        if (data.nesting === 0) yield `# ${data.message}\n`;
        break;
    }
  }
}
