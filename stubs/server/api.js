// Stand-in for the app's backend REST API, which can't be had: the "v1/..." routes GroceryApiService
// calls, each answer computed from data.js and the request, with votes,
// preferences, events and store requests kept in memory and e-mails written to an outbox.
'use strict';

const fs = require('fs');
const path = require('path');
const express = require('express');
const { solidPng } = require('./png');
const data = require('./data');

/** Regions with a store location this close to the searched point are "near" it. */
const SEARCH_RADIUS_KM = 40;
const SUGGESTION_LIMIT = 10;

/** JSON as the app reads it best: ASCII only (non-ASCII as \uXXXX) and the charset named. */
function sendJson(res, status, value) {
  const text = JSON.stringify(value)
    .replace(/[\u007f-\uffff]/g, (c) => '\\u' + c.charCodeAt(0).toString(16).padStart(4, '0'));
  res.status(status).set('Content-Type', 'application/json; charset=utf-8').send(text);
}

/** The error body SavingsApiErrorException reads. */
function sendError(res, status, text) {
  sendJson(res, status, { httpStatusCode: status, messages: [{ code: status, text }] });
}

/** The app sends JSON as ISO-8859-1 without naming a charset: take UTF-8 if it is valid, else Latin-1. */
function decodeBody(buf, contentType) {
  const charset = (/charset=([^;\s]+)/i.exec(contentType || '') || [])[1];
  if (charset) return buf.toString(/^utf-?8$/i.test(charset) ? 'utf8' : 'latin1');
  try {
    return new TextDecoder('utf-8', { fatal: true }).decode(buf);
  } catch {
    return buf.toString('latin1');
  }
}

const rawBody = express.raw({ type: () => true, limit: '1mb' });

/** Parses the request body as JSON into req.body (undefined when empty). */
function jsonBody(req, res, next) {
  rawBody(req, res, (err) => {
    if (err) return next(err);
    const text = Buffer.isBuffer(req.body) ? decodeBody(req.body, req.get('Content-Type')) : '';
    req.body = undefined;
    if (text.trim() === '') return next();
    try {
      req.body = JSON.parse(text);
    } catch {
      return sendError(res, 400, 'Body is not valid JSON');
    }
    next();
  });
}

const isObject = (v) => v !== null && typeof v === 'object' && !Array.isArray(v);

/** A repeated query parameter as a list of strings. */
const all = (value) => (value === undefined ? [] : [].concat(value).map(String));

/** Ids from query values or a comma-separated path segment; what is not a number is skipped. */
const ids = (values) => values.flatMap((v) => v.split(',')).filter((v) => /^-?\d+$/.test(v.trim())).map(Number);

/** The app form-encodes query text ("+" for a space) and the HTTP client encodes it again: undo the second layer too. */
function queryText(value) {
  const once = all(value)[0] || '';
  try {
    return decodeURIComponent(once.replace(/\+/g, ' '));
  } catch {
    return once;
  }
}

const number = (value, fallback) => {
  const n = Number(all(value)[0]);
  return all(value).length && Number.isFinite(n) ? n : fallback;
};

const escapeRegExp = (s) => s.replace(/[.*+?^${}()|[\]\\]/g, '\\$&');

let mailCount = 0;

/** Writes a mail to the outbox as an .eml file (also used by parse.js). */
function writeMail(outboxDir, kind, headers, body) {
  fs.mkdirSync(outboxDir, { recursive: true });
  const name = `${Date.now()}-${String(++mailCount).padStart(4, '0')}-${kind}.eml`;
  const head = Object.entries({ ...headers, Date: new Date().toUTCString(), 'Content-Type': 'text/plain; charset=utf-8' })
    .map(([k, v]) => `${k}: ${String(v).replace(/[\r\n]+/g, ' ')}`).join('\n');
  fs.writeFileSync(path.join(outboxDir, name), `${head}\n\n${body}\n`);
}

function createApi({ outboxDir }) {
  const votes = new Map(); // dealId -> votes received
  const events = [];
  const requests = [];
  const preferences = new Map(); // userId \0 namespace \0 objectId -> record
  const latestUpdate = new Map(); // userId -> updateTime of the user's last save
  let lastUpdateTime = 0;

  const router = express.Router();
  const imageBase = (req) => `${req.protocol}://${req.get('host')}${req.baseUrl}/images`;
  const dealJson = (deal) => data.dealJson(deal, votes.get(deal.id) || 0);
  const liveDeal = (deal) => data.isLive(data.dealLists.get(deal.dealListId));
  const regionOf = (deal) => data.dealLists.get(deal.dealListId).chainRegionId;
  const prefKey = (userId, namespace, objectId) => [userId, namespace, objectId].join('\0');

  // --- chain regions and their store locations

  router.get('/v1/chainRegions/locationSearch', (req, res) => {
    const lat = number(req.query.lat, NaN);
    const lon = number(req.query.long, NaN);
    if (Number.isNaN(lat) || Number.isNaN(lon)) return sendError(res, 400, 'lat and long are required');
    const nearest = new Map(); // regionId -> km to its nearest location
    for (const loc of data.locations) {
      const km = data.haversineKm(lat, lon, loc.latitude, loc.longitude);
      if (km <= SEARCH_RADIUS_KM && !(nearest.get(loc.chainRegionId) <= km)) nearest.set(loc.chainRegionId, km);
    }
    const found = [...nearest].sort((a, b) => a[1] - b[1]).map(([id]) => data.storeJson(data.regions.get(id), imageBase(req)));
    sendJson(res, 200, found);
  });

  router.get('/v1/chainRegions', (req, res) => {
    const found = [...new Set(ids(all(req.query.id)))].filter((id) => data.regions.has(id));
    sendJson(res, 200, found.map((id) => data.storeJson(data.regions.get(id), imageBase(req))));
  });

  router.post('/v1/chainRegions/request', jsonBody, (req, res) => {
    if (!isObject(req.body)) return sendError(res, 400, 'A JSON object is required');
    requests.push({ receivedAt: new Date().toISOString(), body: req.body });
    sendJson(res, 200, {});
  });

  router.get('/v1/chainRegions/:chainRegionId/stores', (req, res) => {
    const regionId = Number(req.params.chainRegionId);
    const lat = number(req.query.lat, 0);
    const lon = number(req.query.long, 0);
    const start = Math.max(0, Math.trunc(number(req.query.startIndex, 0)));
    const size = Math.max(0, Math.trunc(number(req.query.pageSize, 20)));
    const page = data.locations
      .filter((loc) => loc.chainRegionId === regionId)
      .map((loc) => ({ loc, km: data.haversineKm(lat, lon, loc.latitude, loc.longitude) }))
      .sort((a, b) => a.km - b.km)
      .slice(start, start + size)
      .map(({ loc }) => data.storeLocationJson(loc, imageBase(req)));
    sendJson(res, 200, page);
  });

  // --- catalogue

  router.get('/v1/categories', (req, res) => {
    const sorted = [...data.categories.values()].sort((a, b) => a.sortOrder - b.sortOrder);
    sendJson(res, 200, sorted.map((c) => data.categoryJson(c, imageBase(req))));
  });

  router.get('/v1/favorites', (req, res) => {
    sendJson(res, 200, data.favorites);
  });

  // The favorite ids may be empty ("v1/favorites//dealIds"), which a named parameter would not match.
  router.get(/^\/v1\/favorites\/([^/]*)\/dealIds$/, (req, res) => {
    const wanted = new Set(ids([req.params[0]]));
    const patterns = data.favorites.filter((f) => wanted.has(f.id))
      .map((f) => new RegExp(`\\b${escapeRegExp(f.title)}\\b`, 'i'));
    const regionIds = new Set(ids(all(req.query.chainRegionId)));
    const matching = [...data.deals.values()]
      .filter((d) => regionIds.has(regionOf(d)) && liveDeal(d))
      .filter((d) => patterns.some((p) => p.test(d.item) || p.test(d.brand || '')))
      .map((d) => d.id);
    sendJson(res, 200, matching);
  });

  // --- deals

  router.get('/v1/dealsByDealList', (req, res) => {
    const listIds = [...new Set(ids(all(req.query.dealListId)))];
    const deals = [...data.deals.values()];
    sendJson(res, 200, listIds.flatMap((listId) => deals.filter((d) => d.dealListId === listId).map(dealJson)));
  });

  router.get(/^\/v1\/deals\/([^/]*)\/list$/, (req, res) => {
    const found = [...new Set(ids([req.params[0]]))].filter((id) => data.deals.has(id));
    sendJson(res, 200, found.map((id) => dealJson(data.deals.get(id))));
  });

  router.post('/v1/deals/:dealId/vote', (req, res) => {
    const dealId = Number(req.params.dealId);
    if (!data.deals.has(dealId)) return sendError(res, 404, 'Deal not found');
    votes.set(dealId, (votes.get(dealId) || 0) + 1);
    sendJson(res, 200, {});
  });

  router.get('/v1/deals/:dealId', (req, res) => {
    const deal = data.deals.get(Number(req.params.dealId));
    if (!deal) return sendError(res, 404, 'Deal not found');
    sendJson(res, 200, dealJson(deal));
  });

  router.get('/v1/deals', (req, res) => {
    const words = queryText(req.query.query).toLowerCase().split(/\s+/).filter(Boolean);
    const regionIds = new Set(ids(all(req.query.chainRegionId)));
    const found = words.length === 0 ? [] : [...data.deals.values()]
      .filter((d) => regionIds.has(regionOf(d)) && liveDeal(d))
      .filter((d) => words.every((w) => data.dealText(d).includes(w)));
    sendJson(res, 200, found.map(dealJson));
  });

  router.get('/v1/searchTerms', (req, res) => {
    const q = queryText(req.query.query).trim().toLowerCase();
    const terms = new Map(); // lower case -> term
    const add = (term) => term && !terms.has(term.toLowerCase()) && terms.set(term.toLowerCase(), term);
    [...data.deals.values()].filter(liveDeal).forEach((d) => { add(d.item); add(d.brand); });
    data.categories.forEach((c) => add(c.name));
    data.favorites.forEach((f) => add(f.title));
    const hits = q === '' ? [] : [...terms.keys()].filter((t) => t.includes(q))
      .sort((a, b) => (b.startsWith(q) - a.startsWith(q)) || a.localeCompare(b));
    sendJson(res, 200, hits.slice(0, SUGGESTION_LIMIT).map((t) => ({ name: terms.get(t) })));
  });

  // --- a user's remote preferences

  // The object ids may be empty (".../objects/"), which a named parameter would not match.
  router.get(/^\/v1\/preferences\/user\/([^/]+)\/namespace\/([^/]+)\/objects\/([^/]*)$/, (req, res) => {
    const [userId, namespace, objectIds] = [0, 1, 2].map((i) => req.params[i]);
    const found = objectIds.split(',').filter(Boolean)
      .map((objectId) => preferences.get(prefKey(userId, namespace, objectId))).filter(Boolean);
    sendJson(res, 200, found);
  });

  // 200 tells the app its last updateTime is stale (update needed), 204 that it is current.
  router.get('/v1/preferences/user/:userId/updateTime/:updateTime/inSync', (req, res) => {
    const current = latestUpdate.get(req.params.userId) || 0;
    if (Number(req.params.updateTime) === current) return res.status(204).end();
    sendJson(res, 200, {});
  });

  router.post('/v1/preferences', jsonBody, (req, res) => {
    if (!Array.isArray(req.body) || !req.body.every(isObject)) {
      return sendError(res, 400, 'A JSON array of preferences is required');
    }
    const updateTime = lastUpdateTime = Math.max(Date.now(), lastUpdateTime + 1);
    for (const pref of req.body) {
      const record = Object.fromEntries(Object.entries(pref).filter(([, v]) => v !== null));
      for (const key of ['userId', 'namespace', 'objectId']) record[key] = String(record[key] ?? '');
      if (isObject(record.properties)) {
        record.properties = Object.fromEntries(Object.entries(record.properties).map(([k, v]) => [k, v === null ? '' : String(v)]));
      } else {
        delete record.properties;
      }
      record.updateTime = updateTime;
      preferences.set(prefKey(record.userId, record.namespace, record.objectId), record);
      latestUpdate.set(record.userId, updateTime);
    }
    sendJson(res, 200, { updateTime });
  });

  // --- side effects: e-mails, events

  router.post('/v1/sendShoppingListMail', jsonBody, (req, res) => {
    const mail = req.body;
    if (!isObject(mail) || typeof mail.to !== 'string' || !mail.to || !Array.isArray(mail.dealIds)) {
      return sendError(res, 400, 'to and dealIds are required');
    }
    const lines = [];
    let heading = null;
    for (const id of ids(mail.dealIds.map(String))) {
      const deal = data.deals.get(id);
      if (!deal) continue;
      const list = data.dealLists.get(deal.dealListId);
      const listHeading = `${data.regions.get(list.chainRegionId).name} - ${list.shortTitle}`;
      if (listHeading !== heading) lines.push('', (heading = listHeading));
      const price = deal.saleText || (deal.salePrice > 0 ? `$${deal.salePrice.toFixed(2)}` : '');
      lines.push(`  - ${deal.item}${deal.itemDetails ? ` (${deal.itemDetails})` : ''}${price ? `: ${price}` : ''}`);
    }
    const custom = Array.isArray(mail.globalCustomListItems) ? mail.globalCustomListItems : [];
    if (custom.length) lines.push('', 'Other items', ...custom.map((item) => `  - ${item}`));
    writeMail(outboxDir, 'shopping-list', {
      From: `${mail.fromName || 'Grocery Deals'} <noreply@grocery-deals.invalid>`,
      To: mail.to,
      Subject: `Your shopping list from ${mail.fromName || 'Grocery Deals'}`,
      'X-Publisher-Id': all(req.query.publisherId)[0] || '',
    }, `Your shopping list\n${lines.join('\n')}`);
    sendJson(res, 200, {});
  });

  router.post('/v1/sendFeedbackEmail', jsonBody, (req, res) => {
    if (!isObject(req.body)) return sendError(res, 400, 'A JSON object is required');
    const { from, feedback, toOverride, ...details } = req.body;
    writeMail(outboxDir, 'feedback', {
      From: from || '',
      To: toOverride || 'feedback@grocery-deals.invalid',
      Subject: 'Feedback',
    }, `${feedback || ''}\n\n${Object.entries(details).map(([k, v]) => `${k}: ${v}`).join('\n')}`);
    sendJson(res, 200, {});
  });

  router.post('/v1/logEvent', jsonBody, (req, res) => {
    if (!isObject(req.body)) return sendError(res, 400, 'A JSON object is required');
    events.push({ receivedAt: new Date().toISOString(), body: req.body });
    sendJson(res, 200, {});
  });

  // --- images the logo and imageUrl fields point at

  router.get('/images/:kind/:file', (req, res) => {
    const id = Number(req.params.file.replace(/\.png$/, ''));
    const source = { chain: data.chains, category: data.categories }[req.params.kind];
    const item = source && source.get(id);
    if (!item) return sendError(res, 404, 'Image not found');
    res.set('Content-Type', 'image/png').send(solidPng(item.logoColor || item.imageColor));
  });

  router.use((req, res) => sendError(res, 404, `No route for ${req.method} ${req.path}`));
  router.use((err, req, res, next) => sendError(res, err.status || err.statusCode || 500, err.message)); // eslint-disable-line no-unused-vars

  // Read-only views of what the server kept, for tests.
  const stubRouter = express.Router();
  stubRouter.get('/events', (req, res) => sendJson(res, 200, events));
  stubRouter.get('/votes', (req, res) => sendJson(res, 200, Object.fromEntries(votes)));
  stubRouter.get('/requests', (req, res) => sendJson(res, 200, requests));

  return { router, stubRouter };
}

module.exports = { createApi, writeMail };
