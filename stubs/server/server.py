#!/usr/bin/env python3
"""Stand-in for the weather app's servers (the weather API at https://api.service.example and the
backup city-code address http://61.4.185.48:81/g/), which can't be had. Standard library only.

Start: python3 stubs/server/server.py --port N   (0 = a free port; prints "PORT <n>" first)
Options: --upgrade-av N (or env WEATHER_UPGRADE_AV): the app version the upgrade API offers.

Every API request must carry the RequestSigner signature ("ts" and "signature": the hex HMAC-SHA256
with KEY of "METHOD\\npath\\nname=value&..." over the decoded query parameters, sorted as strings);
others get HTTP 401. The weather is computed from data/cities.json (coordinates, time zone, climate
of each city): deterministic per city and date, sunrise and sunset from the coordinates.
"""
import argparse
import base64
import copy
import datetime
import hashlib
import hmac
import json
import math
import os
import random
import sys
import time
import urllib.parse
import zlib
import struct
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
KEY = b"wcal-2f7c91d4e8a3"
MAX_SKEW_SECONDS = 600


def load(name):
    with open(os.path.join(HERE, "data", name), encoding="utf-8") as f:
        return json.load(f)


GEO = load("cities.json")
CITIES = {c[0]: dict(zip(("code", "name", "province", "lat", "lon", "tz", "climate"), c)) for c in GEO["cities"]}
MENU = load("menu.json")
STATE = {}
START = {}

WEATHER_TEXT = {0: "晴天", 1: "多云", 2: "阴", 4: "雷雨", 5: "雷雨+冰雹", 7: "小雨", 8: "中雨", 10: "大雨",
                14: "雪", 18: "雾", 19: "冻雨", 20: "沙尘", 29: "飓风", 30: "霾"}
WINDS = ["北风", "东北风", "东风", "东南风", "南风", "西南风", "西风", "西北风"]
RAIN = {4, 5, 7, 8, 10, 14, 19}


def reset_state(upgrade_av=None):
    up = load("upgrade.json")
    if upgrade_av is not None:
        up["av"] = upgrade_av
    STATE.clear()
    STATE.update(config=load("config.json"), upgrade=up)


# ---------------------------------------------------------------- signing

def expected_signature(method, path, pairs):
    text = "&".join(sorted("%s=%s" % (k, v) for k, v in pairs if k != "signature"))
    msg = "%s\n%s\n%s" % (method, path, text)
    return hmac.new(KEY, msg.encode("utf-8"), hashlib.sha256).hexdigest()


def signature_ok(method, path, pairs):
    params = dict(pairs)
    sig, ts = params.get("signature"), params.get("ts")
    if not sig or not ts or not ts.isdigit() or abs(time.time() - int(ts)) > MAX_SKEW_SECONDS:
        return False
    return hmac.compare_digest(sig, expected_signature(method, path, pairs))


# ---------------------------------------------------------------- weather model

def seeded(*parts):
    return random.Random(int(hashlib.sha256(":".join(map(str, parts)).encode()).hexdigest()[:16], 16))


def climate_mean(clim, day):
    """Monthly means taken at mid-month, interpolated linearly for the day of the year."""
    t = clim["t"]
    pos = (day.timetuple().tm_yday - 15.0) / (365.0 / 12.0)
    i = int(math.floor(pos))
    frac = pos - i
    return t[i % 12] * (1 - frac) + t[(i + 1) % 12] * frac


def sun_times(lat, lon, tz, day):
    """Sunrise and sunset as local "HH:mm" (NOAA approximation); polar day/night clamps."""
    g = 2 * math.pi / 365 * (day.timetuple().tm_yday - 1)
    eqtime = 229.18 * (0.000075 + 0.001868 * math.cos(g) - 0.032077 * math.sin(g)
                       - 0.014615 * math.cos(2 * g) - 0.040849 * math.sin(2 * g))
    decl = (0.006918 - 0.399912 * math.cos(g) + 0.070257 * math.sin(g) - 0.006758 * math.cos(2 * g)
            + 0.000907 * math.sin(2 * g) - 0.002697 * math.cos(3 * g) + 0.00148 * math.sin(3 * g))
    la = math.radians(lat)
    x = math.cos(math.radians(90.833)) / (math.cos(la) * math.cos(decl)) - math.tan(la) * math.tan(decl)
    ha = math.degrees(math.acos(max(-1.0, min(1.0, x))))
    fmt = lambda m: "%02d:%02d" % divmod(int(round(m)) % 1440, 60)
    rise = 720 - 4 * (lon + ha) - eqtime + tz * 60
    sset = 720 - 4 * (lon - ha) - eqtime + tz * 60
    return fmt(rise), fmt(sset), int(round(sset - rise))


def aqi_grade(aqi):
    for limit, grade in ((50, "优"), (100, "良"), (150, "轻度污染"), (200, "中度污染"), (300, "重度污染")):
        if aqi <= limit:
            return grade
    return "严重污染"


def index(level, desc, detail):
    return {"index": level, "desc": desc, "detail": detail}


def day_weather(city, day):
    clim = GEO["climates"][city["climate"]]
    rng = seeded(city["code"], day.isoformat())
    # a slow anomaly shared by neighbouring days plus a daily one
    week = seeded(city["code"], day.isocalendar()[0], day.isocalendar()[1]).uniform(-3, 3)
    mean = climate_mean(clim, day) + week + rng.uniform(-2, 2)
    spread = clim["range"] * rng.uniform(0.7, 1.2)
    high, low = int(round(mean + spread / 2)), int(round(mean - spread / 2))
    wet = clim["wet"][day.month - 1]
    aqi = max(5, int(clim["aqi"] * rng.uniform(0.45, 1.9)))
    r = rng.random()
    if r < wet:
        if low <= -1:
            wt = 14 if high <= 2 or rng.random() < 0.7 else 19
        elif high >= 26 and rng.random() < 0.45:
            wt = 4
        else:
            wt = rng.choice((7, 7, 7, 8, 8, 10))
        aqi = max(5, aqi // 2)
        high -= 2
    else:
        c = rng.random()
        if aqi > 200:
            wt = 30
        elif c < 0.05 and clim["rh"] >= 60 and day.month in (11, 12, 1, 2, 3):
            wt = 18
        elif c < 0.05 and city["climate"] == "northwest" and day.month in (3, 4, 5):
            wt = 20
        else:
            wt = 0 if c < 0.45 else (1 if c < 0.8 else 2)
    rh = max(10, min(98, int(clim["rh"] + (25 if wt in RAIN else 0) + rng.uniform(-12, 12))))
    wind_level = rng.choice((1, 2, 2, 3, 3, 3, 4, 4, 5, 6))
    sr, ss, minutes = sun_times(city["lat"], city["lon"], city["tz"], day)
    noon_elevation = 90 - abs(city["lat"] - 23.44 * math.sin(2 * math.pi * (day.timetuple().tm_yday - 81) / 365))
    uv = 0 if wt in RAIN or wt in (18, 30) else max(1, min(5, int(round(noon_elevation / 18)) - (1 if wt else 0)))
    return {
        "d": day.isoformat(), "tl": low, "th": high, "rh": "%d%%" % rh,
        "wd": rng.choice(WINDS), "ws": wind_level * 3 + rng.randint(0, 2), "wl": wind_level,
        "st": minutes, "sr": sr, "ss": ss, "wt": wt, "ct": int(round((high + low) / 2.0)),
        "dayConditioncode": wt, "nightConditioncode": wt,
        "dayConditiontext": WEATHER_TEXT[wt], "nightConditiontext": WEATHER_TEXT[wt],
        "aqi": {"pm25": str(int(aqi * 0.7)), "grade": aqi_grade(aqi), "index": str(aqi)},
        "dressing": dressing(high, low),
        "ultraviolet": index(uv, ("无", "最弱", "弱", "中等", "强", "很强")[uv], "紫外线指数%d级" % uv),
        "sport": index(2, "较不宜", "有降水或空气较差，建议室内运动") if wt in RAIN or aqi > 150
        else index(1, "适宜", "天气不错，适宜户外运动"),
        "coldRisk": index(2, "较易发", "昼夜温差大，注意增减衣物") if high - low >= 10 or low <= 5
        else index(1, "少发", "感冒机率较低"),
        "carWashing": None,
    }


def dressing(high, low):
    mean = (high + low) / 2.0
    for limit, level, desc in ((5, 5, "寒冷"), (12, 4, "冷"), (18, 3, "较冷"), (24, 2, "舒适"), (28, 1, "热")):
        if mean < limit:
            return index(level, desc, "建议%s天气的着装" % desc)
    return index(0, "炎热", "建议短衫短裤")


def hour_temp(days, when):
    """Temperature at a local datetime: lowest near 5:00, highest at 14:00, between the day records."""
    d = days[when.date()]
    h = when.hour
    if 5 <= h <= 14:
        return d["tl"] + (d["th"] - d["tl"]) * (1 - math.cos(math.pi * (h - 5) / 9.0)) / 2
    if h > 14:
        nxt = days.get(when.date() + datetime.timedelta(days=1), d)
        return nxt["tl"] + (d["th"] - nxt["tl"]) * (1 + math.cos(math.pi * (h - 14) / 15.0)) / 2
    prev = days.get(when.date() - datetime.timedelta(days=1), d)
    return d["tl"] + (prev["th"] - d["tl"]) * (1 + math.cos(math.pi * (h + 10) / 15.0)) / 2


def weather_detail(city, now_utc, base):
    local = now_utc + datetime.timedelta(hours=city["tz"])
    today = local.date()
    days = {}
    for offset in range(-2, 16):
        day = today + datetime.timedelta(days=offset)
        days[day] = day_weather(city, day)
    for offset in range(-1, 14):
        day = today + datetime.timedelta(days=offset)
        dry = all(days[day + datetime.timedelta(days=k)]["wt"] not in RAIN for k in (0, 1, 2))
        days[day]["carWashing"] = index(1, "适宜", "未来两天无降水") if dry else index(2, "不宜", "未来两天有降水")
    fcd = [days[today + datetime.timedelta(days=k)] for k in range(-1, 14)]
    hour0 = local.replace(minute=0, second=0, microsecond=0)
    fch = []
    for k in range(24):
        when = hour0 + datetime.timedelta(hours=k)
        d = days[when.date()]
        hr = seeded(city["code"], when.isoformat())
        wt = d["wt"] if d["wt"] not in RAIN or hr.random() < 0.7 else 2
        fch.append({"h": str(when.hour), "tm": int(round(hour_temp(days, when))), "wt": wt})
    curr = dict(days[today])
    curr["ct"] = fch[0]["tm"]
    alerts = alerts_for(city, curr, local)
    return {
        "bt": "%s今天%s，%d~%d℃" % (city["name"], WEATHER_TEXT[curr["wt"]], curr["tl"], curr["th"]),
        "c": city["name"], "tz": city["tz"], "cityCode": city["code"],
        "weatherSourceDes": "数据来源：本机天气替身服务", "chWeatherSourceDes": "数据来源：本机天气替身服务",
        "serverTime": int(now_utc.replace(tzinfo=datetime.timezone.utc).timestamp() * 1000),
        "sun": {"sr": curr["sr"], "ss": curr["ss"]}, "aqi": curr["aqi"],
        "fcd": fcd, "fch": fch, "curr": curr,
        "limit": traffic_limit(city, today),
        "alert": {"status": "1" if alerts else "0", "content": alerts},
        "fcm": {"description": month_outlook(days, today)},
        "popList": [], "chCityId": int(city["code"]) if city["code"].isdigit() else 0,
        "more15": base + "page/more15?city=" + city["code"],
        "more40": base + "page/more40?city=" + city["code"],
    }


def alerts_for(city, curr, local):
    found = []
    if curr["th"] >= 35:
        found.append(("07", 3 if curr["th"] >= 37 else 2, "高温", "最高气温将达%d℃" % curr["th"]))
    if curr["wt"] == 10:
        found.append(("02", 1, "暴雨", "预计有大雨，注意防范"))
    if curr["wt"] in (4, 5):
        found.append(("09", 2, "雷电", "预计有雷电活动"))
    if curr["wt"] == 14 and curr["tl"] <= -5:
        found.append(("03", 1, "暴雪", "预计有较大降雪"))
    if curr["wt"] == 30:
        found.append(("13", 2, "霾", "空气质量%s" % curr["aqi"]["grade"]))
    if curr["wt"] == 18:
        found.append(("12", 2, "大雾", "能见度较低"))
    colors = {1: "蓝色", 2: "黄色", 3: "橙色", 4: "红色"}
    pub = local.strftime("%Y-%m-%d 06:00")
    return [{"alertId": "%s-%s%02d" % (city["code"], code, level), "city": city["name"],
             "code": "%s%02d" % (code, level), "county": city["name"], "description": text,
             "location": city["name"], "province": city["province"], "pubTime": pub,
             "regionId": city["code"], "status": "1",
             "title": "%s发布%s%s预警" % (city["name"], name, colors[level])}
            for code, level, name, text in found]


def traffic_limit(city, today):
    """Beijing's weekday tail-number rule; elsewhere no result."""
    if not city["code"].startswith("101010") or today.weekday() >= 5:
        return {"hasResult": False}
    pair = ["1", "6"], ["2", "7"], ["3", "8"], ["4", "9"], ["5", "0"]
    return {"hasResult": True, "Cc": city["code"], "Cn": city["name"], "ln": pair[today.weekday()], "landUrl": ""}


def month_outlook(days, today):
    ahead = [days[today + datetime.timedelta(days=k)] for k in range(14)]
    rainy = sum(1 for d in ahead if d["wt"] in RAIN)
    return "未来两周最高%d℃，最低%d℃，%d天有降水" % (max(d["th"] for d in ahead), min(d["tl"] for d in ahead), rainy)


def nearest_city(lng, lat):
    def dist(c):
        p1, p2 = math.radians(lat), math.radians(c["lat"])
        dl = math.radians(c["lon"] - lng)
        return math.acos(max(-1.0, min(1.0, math.sin(p1) * math.sin(p2) + math.cos(p1) * math.cos(p2) * math.cos(dl))))
    return min(CITIES.values(), key=dist)


def city_of_ip(ip):
    for prefix, code in GEO["ip"].items():
        if ip.startswith(prefix):
            return CITIES.get(code)
    return None


def solid_png(code):
    """A 48x48 single-colour PNG whose colour follows the name."""
    r, g, b = hashlib.md5(code.encode()).digest()[:3]
    raw = b"".join(b"\x00" + bytes((r, g, b)) * 48 for _ in range(48))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 48, 48, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


# ---------------------------------------------------------------- HTTP

class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        sys.stderr.write("stub-server: " + (fmt % args) + "\n")

    def send(self, code, body, ctype="application/json; charset=utf-8"):
        if not isinstance(body, bytes):
            body = (body if isinstance(body, str) else json.dumps(body, ensure_ascii=False)).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def base(self):
        return "http://%s/" % (self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_port)

    def do_POST(self):
        path = urllib.parse.urlsplit(self.path).path
        body = json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)) or b"{}")
        if not path.startswith("/_admin/") or not self.client_address[0].startswith(("127.", "::1", "::ffff:127.")):
            return self.send(404, {"status": 404, "msg": "not found"})
        what = path[len("/_admin/"):]
        if what == "reset":
            reset_state(START.get("av"))
        elif what == "upgrade":
            STATE["upgrade"]["av"] = int(body["av"])
        elif what == "config":
            product = body.get("product", "android-wnl-weather")
            STATE["config"].setdefault(product, {})[body["key"]] = {"t": int(time.time() * 1000), "v": body["value"]}
        else:
            return self.send(404, {"status": 404, "msg": "not found"})
        self.send(200, {"status": 200})

    def do_GET(self):
        parts = urllib.parse.urlsplit(self.path)
        path = parts.path
        pairs = urllib.parse.parse_qsl(parts.query, keep_blank_values=True)
        q = dict(pairs)
        if path == "/g/":                      # the backup address: plain-text city code of the caller
            city = city_of_ip(self.client_address[0])
            return self.send(200 if city else 404, city["code"] if city else "", "text/plain; charset=utf-8")
        if path.startswith("/download/"):
            name = os.path.basename(urllib.parse.unquote(path[len("/download/"):]))
            file = os.path.join(HERE, "files", name)
            if not name or not os.path.isfile(file):
                return self.send(404, b"", "application/octet-stream")
            with open(file, "rb") as f:
                return self.send(200, f.read(), "application/octet-stream")
        if path.startswith("/icon/") and path.endswith(".png"):
            return self.send(200, solid_png(path[6:-4]), "image/png")
        if path.startswith("/page/"):
            title = next((m["title"] for m in MENU if m["code"] == path[6:]), path[6:])
            return self.send(200, "<html><body><h1>%s</h1></body></html>" % title, "text/html; charset=utf-8")
        if not signature_ok(self.command, path, pairs):
            return self.send(401, {"status": 401, "msg": "bad signature"})
        route = ROUTES.get(path)
        if route is None:
            return self.send(404, {"status": 404, "msg": "not found"})
        self.send(200, route(self, q))

    # -- API

    def weather(self, q):
        code = q.get("cityCode", "").replace("A", "")
        city = CITIES.get(code)
        if not code and q.get("localtion") == "1":
            try:
                city = nearest_city(float(q["lng"]), float(q["lat"]))
            except (KeyError, ValueError):
                city = city_of_ip(self.client_address[0])
        if city is None:
            return {"status": 404, "msg": "unknown city " + code, "t": int(time.time() * 1000)}
        data = weather_detail(city, datetime.datetime.now(datetime.timezone.utc).replace(tzinfo=None), self.base())
        sign = hashlib.md5(json.dumps(data, sort_keys=True, ensure_ascii=False).encode("utf-8")).hexdigest()
        return {"status": 200, "data": data, "msg": "ok", "t": data["serverTime"], "sign": sign,
                "server": "stub", "apiVersion": "1", "dateTime": time.strftime("%Y-%m-%d %H:%M:%S")}

    def menu(self, q):
        items = []
        for m in sorted(MENU, key=lambda m: m["order"]):
            items.append({"code": m["code"], "title": m["title"], "order": m["order"], "desc": m["desc"],
                          "icon": self.base() + "icon/%s.png" % m["code"], "url": self.base() + "page/" + m["code"],
                          "isShowAdIcon": False, "isVipShowAd": False})
        return {"status": 200, "data": items, "t": int(time.time() * 1000)}

    def by_ip(self, q):
        city = city_of_ip(self.client_address[0])
        if city is None:
            return {"status": 404, "msg": "no city for " + self.client_address[0]}
        return {"status": 200, "data": city["code"]}

    def by_coordinates(self, q):
        try:
            lng, lat = float(q["lng"]), float(q["lat"])
        except (KeyError, ValueError):
            return {"status": 400, "msg": "lng and lat required"}
        return {"status": 200, "data": nearest_city(lng, lat)["code"]}

    def upgrade(self, q):
        up = STATE["upgrade"]
        av = int(up["av"])
        return {"status": 200, "data": {"av": av, "vn": up["vn"].get(str(av), "%d.0.0" % av),
                                        "url": self.base() + "download/" + up["file"],
                                        "wififorcedownload": up["wififorcedownload"],
                                        "title": up["title"], "content": up["content"]}}

    def online_config(self, q):
        keys = STATE["config"].get(q.get("product", ""))
        if keys is None:
            return {"status": 0, "msg": "unknown product"}
        last = q.get("lastUpdate", "")
        since = int(last) if last.isdigit() else -1
        fresh = {k: v for k, v in keys.items() if v["t"] > since}
        version = max([v["t"] for v in keys.values()] + [max(since, 0)])
        msg = {}
        for k, v in fresh.items():
            value = v["v"]
            if value.startswith("/"):             # a path on this server
                value = self.base() + value[1:]
            msg[k] = base64.b64encode(value.encode("utf-8")).decode("ascii")
        return {"status": 1, "r": version, "msg": msg}


ROUTES = {
    "/weather/detail": Handler.weather,
    "/calendar/menu": Handler.menu,
    "/location/ip": Handler.by_ip,
    "/location/coordinates": Handler.by_coordinates,
    "/app/upgrade": Handler.upgrade,
    "/config/online": Handler.online_config,
}


def main():
    ap = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    ap.add_argument("--port", type=int, default=0)
    ap.add_argument("--upgrade-av", type=int, default=os.environ.get("WEATHER_UPGRADE_AV"))
    args = ap.parse_args()
    START["av"] = args.upgrade_av
    reset_state(args.upgrade_av)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True
    print("PORT %d" % server.server_port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
