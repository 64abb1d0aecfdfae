/* Stands in for the debug adapter (vscode-js-debug's DAP server): runs what a DAP client launches, without breakpoints. */
'use strict';
const net = require('net');
const fs = require('fs');
const path = require('path');
const { spawn } = require('child_process');

const host = '127.0.0.1';
const children = new Set();

function stop(child) {
  if (!child || child.exitCode !== null || child.signalCode !== null) return;
  try { process.kill(-child.pid, 'SIGTERM'); } catch { child.kill(); }
}

function onPath(names) {
  for (const dir of (process.env.PATH || '').split(path.delimiter)) {
    for (const name of names) {
      const file = path.join(dir, name);
      try { fs.accessSync(file, fs.constants.X_OK); return file; } catch { /* next */ }
    }
  }
  return null;
}

/** The command, its arguments and options for a launch request. */
function program(a) {
  const env = { ...process.env };
  for (const [k, v] of Object.entries(a.env || {})) { if (v === null) delete env[k]; else env[k] = String(v); }
  const options = { cwd: a.cwd || process.cwd(), env };
  if (/^(pwa-)?node$/.test(a.type)) {
    const args = [...(a.runtimeArgs || []), ...(a.program ? [a.program] : []), ...(a.args || [])];
    return [a.runtimeExecutable || 'node', args, options];
  }
  if (/^(pwa-)?(chrome|msedge)$/.test(a.type)) {
    const edge = a.type.endsWith('msedge');
    const exe = a.runtimeExecutable || onPath(edge ? ['microsoft-edge', 'microsoft-edge-stable', 'msedge']
      : ['google-chrome', 'google-chrome-stable', 'chromium', 'chromium-browser', 'chrome']);
    if (!exe) throw new Error(`No ${edge ? 'Edge' : 'Chrome'} executable found: set runtimeExecutable`);
    const args = ['--no-first-run', '--no-default-browser-check'];
    if (typeof a.userDataDir === 'string') args.push(`--user-data-dir=${a.userDataDir}`);
    // Without a display the browser runs headless: it loads the page, prints its DOM and exits.
    if (process.platform === 'linux' && !env.DISPLAY && !env.WAYLAND_DISPLAY) args.push('--headless', '--disable-gpu', '--log-level=3', '--dump-dom');
    if (process.getuid && process.getuid() === 0) args.push('--no-sandbox');
    const rest = a.runtimeArgs || [];
    return [exe, [...args, ...rest, ...(a.url && !rest.includes(a.url) ? [a.url] : [])], options];
  }
  throw new Error(`Unsupported debug type: ${a.type}`);
}

function session(socket) {
  let seq = 1, buffer = Buffer.alloc(0), child = null;
  const send = message => {
    const body = Buffer.from(JSON.stringify({ seq: seq++, ...message }), 'utf8');
    if (!socket.destroyed) socket.write(Buffer.concat([Buffer.from(`Content-Length: ${body.length}\r\n\r\n`), body]));
  };
  const event = (name, body) => send({ type: 'event', event: name, body });
  const reply = (request, body, error) => send({ type: 'response', request_seq: request.seq, command: request.command,
    success: !error, ...(error ? { message: error } : {}), body: body || {} });

  const launch = request => {
    let command, args, options;
    try { [command, args, options] = program(request.arguments || {}); } catch (e) { return reply(request, null, e.message); }
    child = spawn(command, args, { ...options, stdio: ['ignore', 'pipe', 'pipe'], detached: process.platform !== 'win32' });
    children.add(child);
    let started = false;
    child.once('spawn', () => { started = true; reply(request); });
    child.once('error', e => { if (!started) reply(request, null, `Cannot start ${command}: ${e.message}`); });
    for (const [stream, category] of [[child.stdout, 'stdout'], [child.stderr, 'stderr']]) {
      stream.setEncoding('utf8');
      stream.on('data', output => event('output', { category, output }));
    }
    child.once('close', (code, signal) => {
      children.delete(child);
      if (started) event('exited', { exitCode: code ?? (signal ? 128 : 1) });
      event('terminated');
    });
  };

  const handle = request => {
    switch (request.command) {
      case 'initialize':
        reply(request, { supportsConfigurationDoneRequest: true, supportsTerminateRequest: true });
        return event('initialized');
      case 'launch': return launch(request);
      case 'configurationDone': return reply(request);
      case 'disconnect':
        if ((request.arguments || {}).terminateDebuggee !== false) stop(child);
        reply(request);
        return socket.end();
      default: return reply(request, null, `${request.command} is not supported by this debug adapter`);
    }
  };

  socket.on('data', data => {
    buffer = Buffer.concat([buffer, data]);
    for (;;) {
      const end = buffer.indexOf('\r\n\r\n');
      if (end < 0) return;
      const length = Number((/Content-Length:\s*(\d+)/i.exec(buffer.subarray(0, end).toString()) || [])[1]);
      if (buffer.length < end + 4 + length) return;
      const body = buffer.subarray(end + 4, end + 4 + length).toString('utf8');
      buffer = buffer.subarray(end + 4 + length);
      handle(JSON.parse(body));
    }
  });
  socket.on('close', () => stop(child));
  socket.on('error', () => stop(child));
}

const server = net.createServer(session);
server.listen(Number(process.argv[2] || 0), host, () => console.log(`Debug server listening at ${host}:${server.address().port}`));
process.on('SIGTERM', () => { children.forEach(stop); process.exit(0); });
