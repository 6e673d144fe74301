// Stand-in for the app's backend REST server, which can't be had: serves the API at /api/ (the app's
// base URL is http://127.0.0.1:8080/api/), GET /health, and read-only /stub/* views for tests.
// Run: node stubs/server/server.js  (env PORT, default 8080; OUTBOX_DIR, default stubs/server/outbox).
// Another router (e.g. a Parse server at /parse) mounts on the app createApp() returns, before listen().
'use strict';

const path = require('path');
const express = require('express');
const { createApi } = require('./api');

function createApp({ outboxDir = process.env.OUTBOX_DIR || path.join(__dirname, 'outbox') } = {}) {
  const app = express();
  app.disable('x-powered-by');
  app.set('etag', false);
  const api = createApi({ outboxDir: path.resolve(outboxDir) });
  app.get('/health', (req, res) => res.type('text/plain').send('ok'));
  app.use('/api', api.router);
  app.use('/stub', api.stubRouter);
  return app;
}

function listen(app, port = Number(process.env.PORT || 8080)) {
  return app.listen(port, '127.0.0.1', () => console.log(`backend stub listening on http://127.0.0.1:${port}/api/`));
}

if (require.main === module) {
  listen(createApp());
}

module.exports = { createApp, listen };
