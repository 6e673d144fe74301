// The app's Parse backend (sign-up, log-in, password reset, installations and their push channels):
// the real parse-server from npm on PostgreSQL with PostGIS, mounted at /parse in the stand-in's
// process. Its mails (password reset; e-mail verification if turned on) go to the stand-in's outbox.
'use strict';

// No log files (parse-server opens them when it loads): its output goes to the server's log.
process.env.PARSE_SERVER_LOGS_FOLDER = 'null';
const { ParseServer } = require('parse-server');
const { writeMail } = require('./api');

/** The keys the app sends, as in src/main/assets/config.properties. */
const APP_ID = 'grocery-app-id';
const CLIENT_KEY = 'grocery-client-key';
/** For tests that read what the app saved (only the master key may query installations). */
const MASTER_KEY = 'grocery-master-key';
const APP_NAME = 'Grocery Deals';
const FROM = `${APP_NAME} <noreply@grocery-deals.invalid>`;

/** parse-server's mail adapter: each mail becomes an .eml file in the outbox. */
function mailAdapter(outboxDir) {
  const write = (kind, to, subject, text) => writeMail(outboxDir, kind, { From: FROM, To: to, Subject: subject }, text);
  return {
    sendMail: ({ to, subject, text }) => write('parse', to, subject, text),
    sendPasswordResetEmail: ({ link, appName, user }) => write('password-reset', user.get('email'),
      `Password reset for ${appName}`, `Hi,\n\nYou asked to reset your password for ${appName}.\n\nChoose a new one here:\n${link}`),
  };
}

/** Starts parse-server (connects to the database and sets up its tables) and mounts it on app at /parse. */
async function mountParse(app, { port, outboxDir }) {
  const serverURL = `http://127.0.0.1:${port}/parse`;
  const parse = new ParseServer({
    databaseURI: process.env.PARSE_DATABASE_URI || 'postgres://grocery:grocery@127.0.0.1:5432/grocery_parse',
    appId: APP_ID,
    clientKey: CLIENT_KEY,
    masterKey: MASTER_KEY,
    serverURL,
    publicServerURL: serverURL,
    appName: APP_NAME,
    emailAdapter: mailAdapter(outboxDir),
  });
  await parse.start();
  app.use('/parse', parse.app);
}

module.exports = { mountParse };
