// Stand-in for the app's backend (express + multer + socket.io 2), keeping everything in memory, for runs and tests here.
// Start: `node stubs/server/server.js [port]` (port: first argument, else $PORT, else 3000; 0 picks a free one).
// It listens on 127.0.0.1 and prints `listening on <port>` once it accepts connections.
// It answers every HTTP call and socket event the app's code makes (requests/, fragments/, activities/),
// computing each answer from what the app sent before: nothing is canned.
'use strict';

const fs = require('fs');
const os = require('os');
const path = require('path');
const http = require('http');
const crypto = require('crypto');
const express = require('express');
const multer = require('multer');

// ---- state -------------------------------------------------------------------------------------
const users = new Map();      // _id -> user record
const tokens = new Map();     // token -> user _id
const reviews = new Map();    // "user target" -> "yes" | "no"
const favourites = new Map(); // "user target" -> result
const reports = [];           // {user, target, result, time}
const visits = [];            // {user, recipient, time}: recipient's profile was opened by user
const likeEvents = [];        // {user, recipient, time}
const messages = [];          // {_id, user, recipient, message, picture, time, seen}, in arrival order
const documents = new Map(JSON.parse(fs.readFileSync(path.join(__dirname, 'documents.json'), 'utf8')).map(d => [d._id, d]));
const uploadDir = fs.mkdtempSync(path.join(os.tmpdir(), 'travel-chat-uploads-'));

const HOTEL_RADIUS_M = 50000;   // hotel: people within 50 km of the given point
const ONLINE_WINDOW_S = 86400;  // relate_no_universal / relate_no_travel: seen in the last 24 hours
const PHOTOS = ['picture', 'picture1', 'picture2', 'picture3', 'picture4'];
const TEXT_KEYS = ['about', 'first_name', 'email', 'education', 'work', 'hobbies', ...PHOTOS, 'location', 'androidID',
  'iosID', 'search', 'startDate', 'endDate', 'startDateSearch', 'endDateSearch', 'gender', 'payableAndroid',
  'language', 'locationUrl'];

// ---- helpers -----------------------------------------------------------------------------------
const now = () => Math.floor(Date.now() / 1000);
const hex = n => crypto.randomBytes(n).toString('hex');
const pair = (a, b) => a + ' ' + b;
const str = v => (v === undefined || v === null) ? '' : String(v);
const int32 = v => { const n = Math.trunc(Number(v)); return Number.isFinite(n) ? Math.max(-2147483648, Math.min(2147483647, n)) : 0; };

// Unix seconds from a number or numeric text (milliseconds when it is that large) or a date text.
function toSeconds(v) {
  if (v === undefined || v === null || v === '') return undefined;
  const n = Number(v);
  if (Number.isFinite(n)) return Math.trunc(Math.abs(n) > 1e11 ? n / 1000 : n);
  const t = Date.parse(String(v));
  return Number.isNaN(t) ? undefined : Math.floor(t / 1000);
}

function setCoords(u, lat, long) {
  const la = parseFloat(lat), lo = parseFloat(long);
  if (u && Number.isFinite(la) && Number.isFinite(lo) && Math.abs(la) <= 90 && Math.abs(lo) <= 180) u.coords = { lat: la, long: lo };
}

function haversine(a, b) {
  const rad = x => x * Math.PI / 180, dLat = rad(b.lat - a.lat), dLon = rad(b.long - a.long);
  const h = Math.sin(dLat / 2) ** 2 + Math.cos(rad(a.lat)) * Math.cos(rad(b.lat)) * Math.sin(dLon / 2) ** 2;
  return Math.round(2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h))));
}
const distance = (a, b) => (a && b && a.coords && b.coords) ? haversine(a.coords, b.coords) : undefined;

function age(u) {
  if (!Number.isFinite(u.birthday)) return undefined;
  const b = new Date(u.birthday * 1000), n = new Date();
  let years = n.getUTCFullYear() - b.getUTCFullYear();
  if (n.getUTCMonth() < b.getUTCMonth() || (n.getUTCMonth() === b.getUTCMonth() && n.getUTCDate() < b.getUTCDate())) years--;
  return years;
}

// number1: words shared by the two profiles' about/hobbies/work/education (Jaccard, %);
// number2: closeness of age (100 minus 10 per year of difference); number3: same travel place
// (location text) gives 50, plus up to 50 for how much the two trips' dates overlap.
function numbers(a, b) {
  if (!a || !b) return { number1: 0, number2: 0, number3: 0 };
  const words = u => new Set(['about', 'hobbies', 'work', 'education']
    .flatMap(k => str(u[k]).toLowerCase().split(/[^\p{L}\p{N}]+/u)).filter(w => w.length > 2));
  const wa = words(a), wb = words(b), shared = [...wa].filter(w => wb.has(w)).length;
  const union = wa.size + wb.size - shared;
  const number1 = union ? Math.round(100 * shared / union) : 0;
  const ageA = age(a), ageB = age(b);
  const number2 = (ageA === undefined || ageB === undefined) ? 0 : Math.max(0, 100 - 10 * Math.abs(ageA - ageB));
  let number3 = 0;
  const place = u => str(u.location).trim().toLowerCase();
  if (place(a) && place(a) === place(b)) {
    number3 = 50;
    const [s1, e1, s2, e2] = [a.startDate, a.endDate, b.startDate, b.endDate].map(toSeconds);
    if ([s1, e1, s2, e2].every(Number.isFinite) && e1 >= s1 && e2 >= s2) {
      const span = Math.max(e1, e2) - Math.min(s1, s2), overlap = Math.min(e1, e2) - Math.max(s1, s2);
      number3 += span > 0 ? Math.round(50 * Math.max(0, overlap) / span) : 50;
    }
  }
  return { number1, number2, number3 };
}

// A user as the app receives it.
function view(u) {
  const o = { _id: u._id };
  for (const k of TEXT_KEYS) o[k] = str(u[k]);
  o.birthday = Number.isFinite(u.birthday) ? u.birthday : '';
  o.lat = u.coords ? String(u.coords.lat) : '50'; // the app treats exactly "50" as "no location"
  o.block = [...u.block];
  o.online = u.online;
  o.paytimeAndroid = int32(u.paytimeAndroid);
  return o;
}

const conversation = (a, b) => messages.filter(m => (m.user === a && m.recipient === b) || (m.user === b && m.recipient === a));
const lastMessage = (a, b) => { const c = conversation(a, b); return c[c.length - 1]; };
const blockedEither = (a, b) => a.block.includes(b._id) || b.block.includes(a._id);
const isMatch = (a, b) => reviews.get(pair(a, b)) === 'yes' && reviews.get(pair(b, a)) === 'yes';

// A list element: the user (view) plus distance, number1..3 and the last message between the two users.
function item(me, u) {
  const o = Object.assign(view(u), numbers(me, u));
  const d = distance(me, u);
  if (d !== undefined) o.distance = int32(d);
  const m = lastMessage(me._id, u._id);
  if (m) o.message = { message: m.message, seen: m.seen, time: m.time, recipient: m.recipient };
  return o;
}

// Everyone but the caller and the people blocked either way, in sign-up order.
const others = me => [...users.values()].filter(u => u._id !== me._id && !blockedEither(me, u));

// The filter body: gender, locale (language), age range in years, distance range in metres.
function applyFilter(me, list, f) {
  const lang = v => str(v).trim().toLowerCase().split(/[_-]/)[0];
  const has = k => f[k] !== undefined && f[k] !== null && f[k] !== '';
  return list.filter(u => {
    if (has('gender') && u.gender !== f.gender) return false;
    if (has('locale') && lang(u.language) !== lang(f.locale)) return false;
    if (has('ageTop') || has('ageDown')) {
      const a = age(u);
      if (a === undefined || (has('ageDown') && a < Number(f.ageDown)) || (has('ageTop') && a > Number(f.ageTop))) return false;
    }
    if (has('distanceTop') || has('distanceDown')) {
      const d = distance(me, u);
      if (d === undefined || (has('distanceDown') && d < Number(f.distanceDown)) || (has('distanceTop') && d > Number(f.distanceTop))) return false;
    }
    return true;
  });
}

function addMessage(user, recipient, text, picture, time) {
  const m = { _id: hex(12), user: str(user), recipient: str(recipient), message: str(text), picture: str(picture),
    time: toSeconds(time) || now(), seen: false };
  messages.push(m);
  return m;
}

// Creates the user on the first sign-in with that facebookId (or, lacking one, that email), finds it after.
function signin(b) {
  const facebookId = str(b.facebookId) || (str(b.email) && 'email:' + str(b.email));
  let u = [...users.values()].find(x => x.facebookId === facebookId);
  if (!u) {
    u = { _id: hex(12), facebookId, block: [], payableAndroid: 'false', paytimeAndroid: 0, online: now() };
    for (const k of ['first_name', 'last_name', 'email', 'education', 'work', 'hobbies', 'picture', 'gender', 'locale',
      'package_name', 'token_for_business']) u[k] = str(b[k]);
    u.birthday = toSeconds(b.birthday);
    u.language = u.locale;
    users.set(u._id, u);
  }
  const token = hex(24);
  tokens.set(token, u._id);
  return { _id: u._id, token };
}

// ---- HTTP --------------------------------------------------------------------------------------
const app = express();
const api = express.Router();
const upload = multer({
  storage: multer.diskStorage({
    destination: uploadDir,
    filename: (req, file, cb) => cb(null, hex(12) + (path.extname(file.originalname || '').toLowerCase() || '.jpg')),
  }),
  limits: { fileSize: 20 * 1024 * 1024 },
}).any();
const fileUrl = (req, file) => `${req.protocol}://${req.get('host')}/uploads/${file.filename}`;

app.use('/uploads', express.static(uploadDir));
app.use('/api/user', api);
app.use((req, res) => res.status(404).json({ error: 'no such route' }));

api.use(express.json());
api.post('/signin', (req, res) => {
  const b = req.body || {};
  if (!str(b.facebookId) && !str(b.email)) return res.status(400).json({ error: 'facebookId missing' });
  res.json(signin(b));
});

// Every other call carries the raw token from signin in the Authorization header.
api.use((req, res, next) => {
  const id = tokens.get(req.get('Authorization') || '');
  if (!id || !users.has(id)) return res.status(401).json({ error: 'missing or unknown token' });
  req.me = users.get(id);
  req.me.online = now();
  req.body = req.body || {};
  next();
});

// The user a call is about: ?_id=, else body _id, else the token's owner.
function subject(req, res, next) {
  const id = str(req.query._id || req.body._id) || req.me._id;
  req.user = users.get(id);
  if (!req.user) return res.status(404).json({ error: 'no such user' });
  next();
}

api.get('/me', subject, (req, res) => res.json({ data: view(req.user) }));

api.post('/edit', upload, subject, (req, res) => {
  const u = req.user, b = req.body;
  const rename = { name: 'first_name', locale: 'language' };
  for (const k of ['name', 'gender', 'about', 'work', 'hobbies', 'education', 'locale', 'payableAndroid',
    'paidAndroid1Day', 'package_name']) if (b[k] !== undefined) u[rename[k] || k] = str(b[k]);
  if (b.birthday !== undefined) u.birthday = toSeconds(b.birthday);
  if (b.paytimeAndroid !== undefined) u.paytimeAndroid = int32(toSeconds(b.paytimeAndroid));
  for (const f of req.files || []) if (PHOTOS.includes(f.fieldname)) u[f.fieldname] = fileUrl(req, f);
  res.json(view(u));
});

api.post('/photo', subject, (req, res) => {
  const type = Number(req.body.type);
  if (!Number.isInteger(type) || type < 0 || type > 4) return res.status(400).json({ error: 'type must be 0..4' });
  req.user[PHOTOS[type]] = '';
  res.json(view(req.user));
});

api.post('/block', subject, (req, res) => {
  const u = req.user, other = str(req.body.blockid);
  if (!other) return res.status(400).json({ error: 'blockid missing' });
  u.block = u.block.includes(other) ? u.block.filter(x => x !== other) : [...u.block, other];
  res.json({ data: view(u) });
});

api.post('/delete', subject, (req, res) => {
  users.delete(req.user._id);
  for (const [t, id] of tokens) if (id === req.user._id) tokens.delete(t);
  res.json({ message: 'deleted' });
});

api.post('/review', (req, res) => {
  const { user, target, result } = req.body;
  if (!users.has(str(user)) || !users.has(str(target))) return res.status(404).json({ error: 'no such user' });
  reviews.set(pair(user, target), result === 'yes' ? 'yes' : 'no');
  res.json({ message: isMatch(user, target) ? 'match' : 'saved' });
});

api.post('/favourite', (req, res) => {
  const { user, target, result } = req.body;
  favourites.set(pair(str(user), str(target)), str(result));
  res.json({ message: 'favourite saved' });
});

api.post('/report', (req, res) => {
  const r = { user: str(req.body.user), target: str(req.body.target), result: str(req.body.result), time: now() };
  reports.push(r);
  res.json({ message: r });
});
// Addition for the tests (the app reads no report back): reports?_id=<user> lists the reports that user filed.
api.get('/reports', subject, (req, res) => res.json(reports.filter(r => r.user === req.user._id)));

api.post('/location', subject, (req, res) => {
  const u = req.user, b = req.body;
  Object.assign(u, { location: str(b.location), locationUrl: str(b.url), startDate: str(b.startDate), endDate: str(b.endDate) });
  res.json(view(u));
});

api.post('/search', subject, (req, res) => {
  const u = req.user, b = req.body;
  Object.assign(u, { search: str(b.search), startDateSearch: str(b.startDate), endDateSearch: str(b.endDate) });
  res.json(view(u));
});

// A chat message with a photo: myId sends to userid; relayed as server:message like socket text.
api.post('/picture', upload, (req, res) => {
  const b = req.body, file = (req.files || []).find(f => f.fieldname === 'picture');
  const m = addMessage(b.myId, b.userid, b.message, file ? fileUrl(req, file) : '');
  relay(m, users.get(m.user) ? users.get(m.user).first_name : b.name);
  res.json({ myId: str(b.myId), userid: str(b.userid), name: str(b.name), username: str(b.username), message: m.message, picture: m.picture });
});

// seen?id=<message id>&userid=<user id>: marks that message seen. If id is a user id instead,
// every message from userid to that user is marked seen.
api.get('/seen', (req, res) => {
  const id = str(req.query.id), from = str(req.query.userid);
  let count = 0;
  for (const m of messages) if (m._id === id || (m.recipient === id && m.user === from)) { if (!m.seen) count++; m.seen = true; }
  res.json({ message: 'seen', count });
});

// Addition for the conversation screen (activities.ChatActivity), beyond the app's original calls:
// messages?_id=<me>&userid=<other> gives the whole conversation in time order, each
// {_id, user, recipient, message, picture, time (Unix seconds), seen}.
api.get('/messages', subject, (req, res) => {
  const other = str(req.query.userid);
  res.json(conversation(req.user._id, other).sort((a, b) => a.time - b.time).map(m => ({ ...m })));
});

// distance?_id=<target>, body {_id: own id, target}: distance in metres and number1..3.
// Unknown ids give zeros (TermsActivity and PrivacyActivity post document ids here).
api.post('/distance', (req, res) => {
  const me = users.get(str(req.body._id)) || req.me;
  const target = users.get(str(req.body.target)) || users.get(str(req.query._id));
  const d = target && target !== me ? distance(me, target) : undefined;
  res.json({ distance: int32(d || 0), ...(target && target !== me ? numbers(me, target) : numbers()) });
});

api.get('/user/privacy', (req, res) => {
  const id = str(req.query._id), doc = documents.get(id);
  if (doc && doc.kind === 'privacy') return res.json({ data: doc });
  if (users.has(id)) return res.json({ data: view(users.get(id)) }); // PrivacyRequest asks with a user id
  res.status(404).json({ error: 'no such document' });
});

api.get('/user/terms', (req, res) => {
  const doc = documents.get(str(req.query._id));
  if (doc && doc.kind === 'terms') return res.json({ data: doc });
  res.status(404).json({ error: 'no such document' });
});

// ---- lists -------------------------------------------------------------------------------------
const byRecentMessage = me => (a, b) => ((lastMessage(me._id, b._id) || {}).time || 0) - ((lastMessage(me._id, a._id) || {}).time || 0);

// accepted / peers: everyone I have a conversation or a match with, latest message first.
const partners = (req, res) => {
  const me = req.user;
  const list = others(me).filter(u => isMatch(me._id, u._id) || lastMessage(me._id, u._id)).sort(byRecentMessage(me));
  res.json(list.map(u => item(me, u)));
};
api.get('/accepted', subject, partners);
api.get('/peers', subject, partners);

// likes: who said yes to me and is still waiting for my answer.
api.get('/likes', subject, (req, res) => {
  const me = req.user;
  res.json(others(me).filter(u => reviews.get(pair(u._id, me._id)) === 'yes' && !reviews.has(pair(me._id, u._id)))
    .map(u => item(me, u)));
});

// visits: who opened my profile (client-visit:message with me as recipient), latest first.
api.get('/visits', subject, (req, res) => {
  const me = req.user, last = new Map();
  for (const v of visits) if (v.recipient === me._id) last.set(v.user, Math.max(v.time, last.get(v.user) || 0));
  res.json(others(me).filter(u => last.has(u._id)).sort((a, b) => last.get(b._id) - last.get(a._id)).map(u => item(me, u)));
});

// hotel?_id=&lat=&long=: people whose last known position is within 50 km of that point, nearest first.
api.get('/hotel', subject, (req, res) => {
  const me = req.user;
  setCoords(me, req.query.lat, req.query.long);
  if (!me.coords) return res.json([]);
  const near = others(me).map(u => [u, distance(me, u)]).filter(([, d]) => d !== undefined && d <= HOTEL_RADIUS_M);
  res.json(near.sort((a, b) => a[1] - b[1]).map(([u]) => item(me, u)));
});

// POST lists: the body is the filter; its lat/long become the caller's last known position.
function filtered(select) {
  return [subject, (req, res) => {
    const me = req.user;
    setCoords(me, req.body.lat, req.body.long);
    res.json(applyFilter(me, others(me).filter(u => select(me, u)), req.body).map(u => item(me, u)));
  }];
}
const recent = u => now() - (u.online || 0) <= ONLINE_WINDOW_S;
const samePackage = (me, u) => str(u.package_name) === str(me.package_name);
api.post('/relate_no', ...filtered((me, u) => isMatch(me._id, u._id)));            // my matches
api.post('/relate2', ...filtered((me, u) => !reviews.has(pair(me._id, u._id))));   // not yet reviewed by me
api.post('/relate_no_all_universal', ...filtered(() => true));                      // everyone
api.post('/relate_no_universal', ...filtered((me, u) => recent(u)));                // seen in the last 24 h
api.post('/relate_no_all_travel', ...filtered(samePackage));                        // users of this app
api.post('/relate_no_travel', ...filtered((me, u) => samePackage(me, u) && recent(u)));

api.use((req, res) => res.status(404).json({ error: 'no such route' }));
api.use((err, req, res, next) => res.status(err.status || err.statusCode || 400).json({ error: err.message || String(err) }));

// ---- socket.io ---------------------------------------------------------------------------------
const server = http.createServer(app);
const io = require('socket.io')(server);

// Sockets don't say who they belong to (the app connects without credentials), so every
// server:message goes to all sockets, the sender's too; each screen keeps those whose recipient is its user.
function relay(m, username) {
  io.emit('server:message', { _id: m._id, recipient: m.recipient, user: m.user, username: str(username),
    message: m.message, picture: m.picture, time: m.time });
}

const payload = d => { if (typeof d === 'string') { try { return JSON.parse(d); } catch (e) { return {}; } } return d || {}; };
function touch(id) { const u = users.get(str(id)); if (u) u.online = now(); }

io.on('connection', socket => {
  for (const [event, log] of [['client-like:message', likeEvents], ['client-visit:message', visits]]) {
    socket.on(event, raw => {
      const d = payload(raw), e = { user: str(d.user), recipient: str(d.recipient), time: toSeconds(d.time) || now() };
      log.push(e);
      touch(e.user);
      io.emit('server:message', { recipient: e.recipient, user: e.user, username: str(d.username), message: str(d.message) });
    });
  }
  // Addition for the conversation screen: client:message {user, recipient, username, recipientname,
  // message, time} stores a text message and relays it as server:message
  // {_id, recipient, user, username, message, picture: "", time (Unix seconds)}.
  socket.on('client:message', raw => {
    const d = payload(raw);
    if (!str(d.user) || !str(d.recipient)) return;
    touch(d.user);
    relay(addMessage(d.user, d.recipient, d.message, '', d.time), d.username);
  });
});

// ---- start -------------------------------------------------------------------------------------
const port = Number(process.argv[2] !== undefined ? process.argv[2] : (process.env.PORT || 3000));
server.listen(port, '127.0.0.1', () => console.log(`listening on ${server.address().port}`));
const stop = () => { fs.rmSync(uploadDir, { recursive: true, force: true }); process.exit(0); };
process.on('SIGTERM', stop);
process.on('SIGINT', stop);
