#!/usr/bin/env python3
"""Stand-in for the town-guide backend: api.townguide.example (mobile-api and api/v2.0) and the
image hosts the app names. The app reaches it as its HTTP proxy (-Dhttp.proxyHost/-Dhttp.proxyPort).

Start: python3 stubs/api/server.py PORT   (PORT 0 = a free port; prints "PORT <n>" once listening)
Answers are computed from data.json and the request; users, tokens, devices, likes, check-ins and
comments are kept in memory for the life of the process. Each request is logged on stderr.
"""
import json
import re
import secrets
import sys
import threading
from datetime import date, datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs, urlsplit

HERE = Path(__file__).resolve().parent
D = json.loads((HERE / 'data.json').read_text(encoding='utf-8'))
PNG = (HERE / 'placeholder.png').read_bytes()
API_HOST = 'api.townguide.example'
IMAGE_HOSTS = {'media.example', 'media-host.example', 'images.example', 'photos.example', 'places.example'}
DEFAULT_PHOTO = 'http://media.example/u/0.png'
FACTS = ['address', 'worktime', 'phone1', 'phone2', 'phone3', 'fax', 'email', 'site', 'checkSize', 'wifi',
         'acceptCash', 'acceptCard', 'booking', 'ordering', 'liveMusic', 'vipSection', 'businessLunch']
TODAY = date.today()
LOCK = threading.Lock()


def dmy(days):
    return (TODAY + timedelta(days=days)).strftime('%d.%m.%Y')


def by_id(rows):
    return {r['id']: r for r in rows}


CITIES, CATS, PLACES = by_id(D['cities']), by_id(D['categories']), by_id(D['places'])
EVENTS, PUBS, REPORTS, MOVIES = by_id(D['events']), by_id(D['publications']), by_id(D['reports']), by_id(D['movies'])
for n, r in enumerate(D['reports']):
    r['photoList'] = [{'id': n * 100 + i, 'thumb': 'photos/%d/%ds.png' % (r['id'], i), 'full': 'photos/%d/%d.png' % (r['id'], i)}
                      for i in range(1, r['photos'] + 1)]
SHOWTIMES = [dict(s, time=t) for s in D['showtimes'] for t in s['times']]
for n, s in enumerate(SHOWTIMES):
    s['id'] = n + 1

# In-memory state
USERS = by_id(D['users'])
TOKENS, DEVICES, TURNS = {}, {}, {}
LIKES = [(k, l[k], l['user']) for l in D['likes'] for k in ('event', 'place') if k in l]
CHECKINS = [(c['event'], c['user']) for c in D['checkins']]
COMMENTS = [{'kind': k, 'obj': c[k], 'user': c['user'], 'content': c['content'], 'date': dmy(c['day'])}
            for c in D['comments'] for k in ('event', 'place') if k in c]
for n, c in enumerate(COMMENTS):
    c['id'] = n + 1


class Fail(Exception):
    """args[0] is the HTTP status to answer with."""


def arg(q, name):
    if name not in q:
        raise Fail(400)
    return q[name][0]


def num(q, name):
    v = arg(q, name)
    if not re.fullmatch(r'-?\d+', v):
        raise Fail(400)
    return int(v)


def get(table, i):
    if int(i) not in table:
        raise Fail(404)
    return table[int(i)]


def user_of(q, required=True):
    u = TOKENS.get(q.get('token', [''])[0])
    if u is None and required:
        raise Fail(401)
    return u


def city_of(place):
    return CATS[place['category']]['city']


def event_city(e):
    return city_of(PLACES[e['place']])


def place_name(e):
    return PLACES[e['place']]['title']


def sections(events):
    out = {}
    for e in sorted(events, key=lambda e: (e['day'], e['start'], e['id'])):
        out.setdefault(dmy(e['day']), []).append({'id': e['id'], 'title': e['title'], 'img': e['img'], 'objType': 'event'})
    return [{'key': k, 'items': v} for k, v in out.items()]


def photos_of(reports):
    return [p for r in reports for p in r['photoList']]


def reports_where(key, value):
    return [r for r in D['reports'] if r.get(key) == value]


def count_likes(kind, i):
    return sum(1 for k, o, u in LIKES if (k, o) == (kind, i))


def thread(kind, i):
    return [c for c in COMMENTS if (c['kind'], c['obj']) == (kind, i)]


def liked(kind, u):
    return [o for k, o, uu in LIKES if k == kind and uu == u]


def commented(kind, u):
    return list(dict.fromkeys(c['obj'] for c in COMMENTS if c['kind'] == kind and c['user'] == u))


def checkined(u):
    return [e for e, uu in CHECKINS if uu == u]


def short_events(ids):
    return {'events': [{'title': EVENTS[i]['title'], 'placeName': place_name(EVENTS[i]), 'image': EVENTS[i]['img']} for i in ids]}


def short_places(ids):
    return {'places': [{'title': PLACES[i]['title'], 'image': PLACES[i]['img']} for i in ids]}


def report_row(r):
    e = EVENTS.get(r.get('event'))
    return {'id': r['id'], 'title': r['title'], 'image': r['img'], 'placeName': PLACES[r['place']]['title'],
            'eventName': e['title'] if e else '', 'placeId': r['place'], 'eventId': r.get('event'), 'photosCount': r['photos']}


# ---- mobile-api ----
def cities(q):
    return [dict({k: c[k] for k in ('id', 'name', 'lat', 'lon') if k in c}, objType='city') for c in D['cities']]


def categories(q):
    city = get(CITIES, num(q, 'cityId'))['id']
    return [{'id': c['id'], 'title': c['title'], 'img': c['img'], 'objType': 'category'} for c in D['categories'] if c['city'] == city]


def places(q, category):
    get(CATS, category)
    city = get(CITIES, num(q, 'cityId'))['id']
    return [{'id': p['id'], 'title': p['title'], 'img': p['img'], 'objType': 'place', 'address': p.get('address'),
             'lat': p['lat'], 'lon': p['lon']} for p in D['places'] if p['category'] == int(category) and city_of(p) == city]


def place_events(q, place):
    get(PLACES, place)
    return sections(e for e in D['events'] if e['place'] == int(place))


def events(q, city):
    get(CITIES, city)
    return sections(e for e in D['events'] if event_city(e) == int(city))


def home_data(q, city):
    city = get(CITIES, city)['id']
    rows = [('События', [{'id': i['id'], 'title': i['title'], 'img': i['img'], 'objType': 'event'}
                         for s in sections(e for e in D['events'] if event_city(e) == city) for i in s['items']][:3]),
            ('Новости', [{'id': p['id'], 'title': p['title'], 'img': p['img'], 'objType': 'publication'}
                         for p in D['publications'] if p['city'] == city]),
            ('Места', [{'id': p['id'], 'title': p['title'], 'img': p['img'], 'objType': 'place'}
                       for p in D['places'] if p.get('popular') and city_of(p) == city])]
    return [{'key': k, 'items': items} for k, items in rows if items]


def publications(q):
    city = get(CITIES, num(q, 'cityId'))['id']
    return [{'id': p['id'], 'title': p['title'], 'annotation': p['annotation'], 'img': p['img'], 'pdate': dmy(p['day']),
             'objType': 'publication'} for p in D['publications'] if p['city'] == city]


def publication(q, pid):
    p = get(PUBS, pid)
    return {'id': p['id'], 'title': p['title'], 'img': p['img'], 'content': p['content'], 'pdate': dmy(p['day'])}


def register_device(q):
    platform, old, token = arg(q, 'platform'), arg(q, 'old'), arg(q, 'token')
    city = get(CITIES, num(q, 'cityId'))['id']
    if old != token:
        DEVICES.pop(old, None)
    DEVICES[token] = {'platform': platform, 'cityId': city}
    return {'success': True}


# ---- api/v2.0: users ----
def auth_user(q):
    device = arg(q, 'DeviceToken')
    f = {k: q.get(k, [''])[0] for k in ('network', 'uid', 'firstname', 'lastname', 'photo')}
    name = (f['firstname'] + ' ' + f['lastname']).strip()
    if f['network'] and f['uid']:
        found = [u for u in USERS.values() if (u.get('network'), u.get('uid')) == (f['network'], f['uid'])]
    elif name:
        found = [u for u in USERS.values() if u['name'] == name]
    else:
        raise Fail(400)
    user = found[0] if found else {'id': max(USERS) + 1, 'network': f['network'], 'uid': f['uid']}
    user.update(name=name or user.get('name', ''), photo=f['photo'] or user.get('photo') or DEFAULT_PHOTO)
    USERS[user['id']] = user
    token = secrets.token_hex(16)
    TOKENS[token] = user['id']
    if device:
        DEVICES.setdefault(device, {})['user'] = user['id']
    return {'token': token}


def logoff_user(q):
    user_of(q)
    del TOKENS[arg(q, 'token')]
    DEVICES.get(q.get('deviceToken', [''])[0], {}).pop('user', None)
    return {'success': True}


def user_stats(q):
    u = user_of(q)
    return {'eventLikesCount': len(liked('event', u)), 'eventCommentsCount': len(commented('event', u)),
            'eventCheckinsCount': len(checkined(u)), 'placeLikesCount': len(liked('place', u)),
            'placeCommentsCount': len(commented('place', u))}


def partner_contacts(q):
    return get(CITIES, num(q, 'cityId'))['partner']


# ---- api/v2.0: events and places ----
def event(q):
    e, u = get(EVENTS, num(q, 'id')), user_of(q, False)
    return {'hasLike': ('event', e['id'], u) in LIKES, 'hasCheckin': (e['id'], u) in CHECKINS, 'event': {
        'image': e['img'], 'description': e['description'], 'startDate': dmy(e['day']), 'startTime': e['start'],
        'endDate': dmy(e['day'] + e.get('days', 0)), 'endTime': e['end'], 'placeName': place_name(e), 'placeId': e['place'],
        'photosCount': len(photos_of(reports_where('event', e['id']))), 'commentsCount': len(thread('event', e['id'])),
        'checkinsCount': len([1 for i, _ in CHECKINS if i == e['id']]), 'likesCount': count_likes('event', e['id'])}}


def place(q):
    p, u = get(PLACES, num(q, 'id')), user_of(q, False)
    photos = photos_of(reports_where('place', p['id']))
    info = dict({k: p.get(k) for k in FACTS}, title=p['title'], image=p['img'], description=p.get('description'),
                photosCount=len(photos), commentsCount=len(thread('place', p['id'])), likesCount=count_likes('place', p['id']),
                goodsCount=sum(len(g['items']) for groups in p.get('products', {}).values() for g in groups))
    return {'hasLike': ('place', p['id'], u) in LIKES, 'place': info, 'photos': photos}


def like(kind, table):
    def answer(q):
        u = user_of(q)
        key = (kind, get(table, num(q, kind + 'Id'))['id'], u)
        if key in LIKES:
            LIKES.remove(key)
        else:
            LIKES.append(key)
        return {'success': True, 'likesCount': count_likes(kind, key[1])}
    return answer


def checkin_event(q):
    u = user_of(q)
    e = get(EVENTS, num(q, 'eventId'))['id']
    added = (e, u) not in CHECKINS
    if added:
        CHECKINS.append((e, u))
    return {'success': added, 'checkinsCount': len([1 for i, _ in CHECKINS if i == e])}


def comments(kind, table):
    def answer(q):
        i = get(table, num(q, kind + 'Id'))['id']
        return {'comments': [{'id': c['id'], 'content': c['content'], 'dateStr': c['date'],
                              'user': {'name': USERS[c['user']]['name'], 'photo': USERS[c['user']]['photo']}} for c in thread(kind, i)]}
    return answer


def add_comment(kind, table):
    def answer(q):
        u = user_of(q)
        i = get(table, num(q, kind + 'Id'))['id']
        content = arg(q, 'content')
        if not content.strip():
            raise Fail(400)
        COMMENTS.append({'id': len(COMMENTS) + 1, 'kind': kind, 'obj': i, 'user': u, 'content': content,
                         'date': date.today().strftime('%d.%m.%Y')})
        return {'success': True, 'id': len(COMMENTS)}
    return answer


def event_checkins(q):
    e = get(EVENTS, num(q, 'eventId'))['id']
    return {'users': [{'id': u, 'name': USERS[u]['name'], 'photo': USERS[u]['photo']} for i, u in CHECKINS if i == e]}


def place_products(q):
    products = get(PLACES, num(q, 'id')).get('products', {})
    return {g: products.get(g, []) for g in ('products', 'services', 'menu')}


def search(q):
    city = get(CITIES, num(q, 'cityId'))['id']
    term = arg(q, 'term').strip().casefold()
    hit = lambda title: bool(term) and term in title.casefold()
    return {'places': [{'id': p['id'], 'title': p['title'], 'img': p['img'], 'address': p.get('address')}
                       for p in D['places'] if city_of(p) == city and hit(p['title'])],
            'events': [{'id': e['id'], 'title': e['title'], 'image': e['img'], 'placeName': place_name(e)}
                       for e in D['events'] if event_city(e) == city and hit(e['title'])]}


def get_banner(q):
    city = get(CITIES, num(q, 'cityId'))['id']
    section = arg(q, 'section')
    found = [b for b in D['banners'] if b['city'] == city and section in b['sections']]
    if not found:
        raise Fail(404)
    turn = TURNS.get((city, section), 0)
    TURNS[(city, section)] = turn + 1
    b = found[turn % len(found)]
    return {'banner': {'id': b['id'], 'image': b['image'], 'clickUrl': b.get('url', ''),
                       'clickType': 3 if 'event' in b else 2 if 'place' in b else 1,
                       'eventId': b.get('event'), 'placeId': b.get('place')}}


# ---- api/v2.0: photo reports and movies ----
def photo_reports(q):
    city = get(CITIES, num(q, 'cityId'))['id']
    return {'reports': [report_row(r) for r in D['reports'] if city_of(PLACES[r['place']]) == city]}


def own_reports(key, table):
    def answer(q):
        return {'reports': [report_row(r) for r in reports_where(key, get(table, num(q, 'id'))['id'])]}
    return answer


def photo_report(q):
    r = get(REPORTS, num(q, 'id'))
    return {'report': {'id': r['id'], 'title': r['title'], 'photos': r['photoList']}}


def movies(q):
    city = get(CITIES, num(q, 'cityId'))['id']
    shown = {s['movie'] for s in SHOWTIMES if city_of(PLACES[s['place']]) == city}
    return {'movies': [m for m in D['movies'] if m['id'] in shown]}


def showtime(q):
    city = get(CITIES, num(q, 'cityId'))['id']
    movie = get(MOVIES, num(q, 'movieId'))['id']
    try:
        day = datetime.strptime(arg(q, 'date'), '%Y-%m-%d').date()
    except ValueError:
        raise Fail(400)
    rows = [s for s in SHOWTIMES if s['movie'] == movie and city_of(PLACES[s['place']]) == city
            and TODAY + timedelta(days=s['day']) == day]
    return {'showtimes': [{'id': s['id'], 'placeName': PLACES[s['place']]['title'], 'roomName': s['room'], 'placeId': s['place'],
                           'showtime': day.strftime('%d.%m.%Y ') + s['time'], 'time': s['time'], 'price': s['price']}
                          for s in sorted(rows, key=lambda s: (s['time'], s['id']))]}


M, V = '/mobile-api/', '/api/v2.0/'
ROUTES = [
    ('GET', M + 'cities', cities), ('GET', M + 'categories', categories),
    ('GET', M + r'places/events/(\d+)', place_events), ('GET', M + r'places/(\d+)', places),
    ('GET', M + r'events/(\d+)', events), ('GET', M + r'home-data/(\d+)', home_data),
    ('GET', M + 'publications', publications), ('GET', M + r'publication/(\d+)', publication),
    ('GET', M + 'register-device', register_device),
    ('GET', V + 'auth-user', auth_user), ('GET', V + 'logoff-user', logoff_user), ('GET', V + 'user-stats', user_stats),
    ('GET', V + 'liked-events', lambda q: short_events(liked('event', user_of(q)))),
    ('GET', V + 'checkined-events', lambda q: short_events(checkined(user_of(q)))),
    ('GET', V + 'commented-events', lambda q: short_events(commented('event', user_of(q)))),
    ('GET', V + 'liked-places', lambda q: short_places(liked('place', user_of(q)))),
    ('GET', V + 'commented-places', lambda q: short_places(commented('place', user_of(q)))),
    ('GET', V + 'partner-contacts', partner_contacts),
    ('GET', V + 'event', event), ('GET', V + 'place', place),
    ('GET', V + 'like-event', like('event', EVENTS)), ('GET', V + 'like-place', like('place', PLACES)),
    ('GET', V + 'checkin-event', checkin_event),
    ('GET', V + 'event-comments', comments('event', EVENTS)), ('GET', V + 'place-comments', comments('place', PLACES)),
    ('POST', V + 'comment-event', add_comment('event', EVENTS)), ('POST', V + 'comment-place', add_comment('place', PLACES)),
    ('GET', V + 'event-checkins', event_checkins), ('GET', V + 'place-products', place_products),
    ('GET', V + 'search', search), ('GET', V + 'get-banner', get_banner),
    ('GET', V + 'photo-reports', photo_reports), ('GET', V + 'place-photo-reports', own_reports('place', PLACES)),
    ('GET', V + 'event-photo-reports', own_reports('event', EVENTS)), ('GET', V + 'photo-report', photo_report),
    ('GET', V + 'movies', movies), ('GET', V + 'showtime', showtime),
]


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.answer({})

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode('utf-8')
        self.answer(parse_qs(body, keep_blank_values=True))

    def answer(self, form):
        url = urlsplit(self.path)
        host = (url.hostname or (self.headers.get('Host') or '').split(':')[0]).lower()
        if host in IMAGE_HOSTS or (host == API_HOST and url.path.startswith('/images/')):
            return self.send(200, PNG, 'image/png')
        q = parse_qs(url.query, keep_blank_values=True)
        q.update(form)
        code, body = 404, {'error': 'not found'}
        for method, pattern, fn in ROUTES if host == API_HOST else []:
            match = re.fullmatch(pattern, url.path)
            if match and method == self.command:
                try:
                    with LOCK:
                        code, body = 200, fn(q, *match.groups())
                except Fail as f:
                    code, body = f.args[0], {'error': self.responses[f.args[0]][0]}
                break
        self.send(code, json.dumps(body, ensure_ascii=False).encode('utf-8'), 'application/json; charset=utf-8')

    def send(self, code, data, content_type):
        self.send_response(code)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == '__main__':
    server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1]) if len(sys.argv) > 1 else 0), Handler)
    print('PORT', server.server_address[1], flush=True)
    server.serve_forever()
