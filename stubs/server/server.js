// Stand-in for the app's backend REST server, which can't be had: serves the API at /api/ (the app's
// base URL is http://127.0.0.1:8080/api/), GET /health, and read-only /stub/* views for tests. Run as a
// program it also mounts the real parse-server at /parse (parse.js; needs PostgreSQL, see start-server.sh).
// Run: node stubs/server/server.js  (env PORT, default 8080; OUTBOX_DIR, default stubs/server/outbox).
'use strict';

const path = require('path');
const express = require('express');
const { createApi } = require('./api');

const defaultOutboxDir = () => path.resolve(process.env.OUTBOX_DIR || path.join(__dirname, 'outbox'));
const defaultPort = () => Number(process.env.PORT || 8080);

function createApp({ outboxDir = defaultOutboxDir() } = {}) {
  const app = express();
  app.disable('x-powered-by');
  app.set('etag', false);
  const api = createApi({ outboxDir: path.resolve(outboxDir) });
  app.get('/health', (req, res) => res.type('text/plain').send('ok'));
  app.use('/api', api.router);
  app.use('/stub', api.stubRouter);
  return app;
}

function listen(app, port = defaultPort()) {
  return app.listen(port, '127.0.0.1', () => console.log(`backend stub listening on http://127.0.0.1:${port}/api/`));
}

if (require.main === module) {
  const app = createApp();
  require('./parse').mountParse(app, { port: defaultPort(), outboxDir: defaultOutboxDir() })
    .then(() => listen(app))
    .catch((err) => { console.error('parse-server did not start:', err); process.exit(1); });
}

module.exports = { createApp, listen };
