#!/usr/bin/env python3
"""Stand-in for the app's own backend, which can't be had here (not the real service).

A small HTTP server, standard library only, state in memory, serving exactly the paths the app
calls. Start: python3 stubs/backend.py --port 8787 (0 picks a free port; the first line printed
is "PORT <n>"). Point the app at it with -Dtalsania.api.base=http://127.0.0.1:<n>.
  - login gives a token; the other calls that send one check it (401 when unknown)
  - the provider list comes from providers.json beside this file
  - the chat stream answers as SSE built from the messages it got (a plain stand-in for a model:
    it answers in the persona's name and quotes the last user line), with reasoning_content when
    thinking is asked for and meta.credits that go down by one per reply
  - summaries and world events are built from their input
  - market list / publish / unpublish / import over what was published; the player profile
  - the latest app version (set by --version-code etc.) and its APK bytes
  - the activation endpoints always refuse, as a licence server's stand-in must
"""
import argparse, base64, json, os, re, secrets, sys, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
LOCK = threading.Lock()
TOKENS = {}        # token -> username
CREDITS = {}       # username -> credits left
PROFILES = {}      # username -> {"nickname", "avatar"}
MARKET = {}        # id -> item (with private "owner", "source_key", image bytes)
NEXT_ID = [1]
ARGS = None


def persona_name(system_prompt):
    m = re.search(r"扮演角色「([^」]+)」", system_prompt or "")
    return m.group(1) if m else "助手"


def image_bytes(b64):
    if not b64:
        return None
    return base64.b64decode(b64.split(",", 1)[-1])


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, *a):
        pass

    # ---- helpers ----
    def send(self, code, obj=None, raw=None, ctype="application/json; charset=utf-8"):
        data = raw if raw is not None else json.dumps(obj, ensure_ascii=False).encode()
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def body(self):
        n = int(self.headers.get("Content-Length") or 0)
        return json.loads(self.rfile.read(n) or b"{}") if n else {}

    def user(self):
        """The username behind the bearer token; sends 401 and returns None when there is none."""
        auth = self.headers.get("Authorization", "")
        u = TOKENS.get(auth[7:]) if auth.startswith("Bearer ") else None
        if u is None:
            self.send(401, {"detail": "token 无效，请重新登录"})
        return u

    def base(self):
        return "http://%s" % self.headers.get("Host")

    def public(self, it):
        out = {k: it[k] for k in ("id", "name", "gender", "public_setting", "downloads", "author")}
        out["avatar_url"] = "/v1/market/%d/avatar" % it["id"] if it.get("avatar") else ""
        out["background_url"] = "/v1/market/%d/background" % it["id"] if it.get("background") else ""
        prof = PROFILES.get(it["owner"], {})
        out["author_avatar_url"] = "/v1/player/%s/avatar" % it["owner"] if prof.get("avatar") else ""
        return out

    # ---- routes ----
    def do_GET(self):
        path = urlparse(self.path).path
        with LOCK:
            self.route("GET", path)

    def do_POST(self):
        path = urlparse(self.path).path
        with LOCK:
            self.route("POST", path)

    def do_PUT(self):
        path = urlparse(self.path).path
        with LOCK:
            self.route("PUT", path)

    def route(self, method, path):
        if path.startswith("/v1/activate"):
            # Licence server stand-in: every activation call is refused.
            self.body() if method != "GET" else None
            return self.send(403, {"detail": "激活码无效或设备未激活"})
        if method == "POST" and path == "/v1/auth/login":
            b = self.body()
            if not b.get("username"):
                return self.send(400, {"detail": "缺少用户名"})
            tok = secrets.token_hex(16)
            TOKENS[tok] = b["username"]
            CREDITS.setdefault(b["username"], ARGS.credits)
            return self.send(200, {"token": tok})
        if method == "GET" and path == "/v1/catalog":
            return self.send(200, [])
        if method == "GET" and path == "/v1/providers":
            if self.user() is None:
                return
            with open(os.path.join(HERE, "providers.json"), encoding="utf-8") as f:
                return self.send(200, json.load(f))
        if method == "POST" and path == "/v1/chat/stream":
            b = self.body()
            u = self.user()
            return None if u is None else self.stream(u, b)
        if method == "POST" and path == "/v1/chat/completions":
            b = self.body()
            if self.user() is None:
                return
            return self.send(200, {"choices": [{"message": {"role": "assistant", "content": summarize(b)}}]})
        if method == "GET" and path == "/v1/market":
            items = sorted(MARKET.values(), key=lambda i: -i["id"])
            return self.send(200, {"items": [self.public(i) for i in items]})
        m = re.fullmatch(r"/v1/market/(\d+)/(avatar|background)", path)
        if method == "GET" and m:
            img = MARKET.get(int(m.group(1)), {}).get(m.group(2))
            return self.send(200, raw=img, ctype="image/jpeg") if img else self.send(404, {"detail": "没有图片"})
        m = re.fullmatch(r"/v1/player/(.+)/avatar", path)
        if method == "GET" and m:
            img = PROFILES.get(m.group(1), {}).get("avatar")
            return self.send(200, raw=img, ctype="image/jpeg") if img else self.send(404, {"detail": "没有图片"})
        if method == "POST" and path == "/v1/market/publish":
            b = self.body()
            u = self.user()
            return None if u is None else self.publish(u, b)
        if method == "POST" and path in ("/v1/market/unpublish", "/v1/market/import"):
            b = self.body()
            u = self.user()
            if u is None:
                return
            it = MARKET.get(int(b.get("id", 0)))
            if it is None:
                return self.send(404, {"detail": "市场里没有这个角色"})
            if path.endswith("unpublish"):
                if it["owner"] != u:
                    return self.send(403, {"detail": "只能下架自己发布的角色"})
                del MARKET[it["id"]]
                return self.send(200, {"ok": True})
            it["downloads"] += 1
            return self.send(200, self.public(it))
        if path == "/v1/market/profile/me" and method in ("GET", "PUT"):
            b = self.body() if method == "PUT" else {}
            u = self.user()
            if u is None:
                return
            prof = PROFILES.setdefault(u, {"nickname": "", "avatar": None})
            if "nickname" in b:
                prof["nickname"] = b["nickname"].strip()[:20]
            if b.get("avatar_b64"):
                prof["avatar"] = image_bytes(b["avatar_b64"])
            for it in MARKET.values():
                if it["owner"] == u:
                    it["author"] = prof["nickname"]
            return self.send(200, {"nickname": prof["nickname"],
                                   "avatar_url": "/v1/player/%s/avatar" % u if prof["avatar"] else ""})
        if method == "GET" and path == "/v1/app/latest":
            return self.send(200, {"version_code": ARGS.version_code, "version_name": ARGS.version_name,
                                   "apk_url": "/v1/app/apk", "size": len(apk_bytes()),
                                   "changelog": ARGS.changelog, "force": ARGS.force,
                                   "min_version_code": ARGS.min_version_code})
        if method == "GET" and path == "/v1/app/apk":
            return self.send(200, raw=apk_bytes(), ctype="application/vnd.android.package-archive")
        return self.send(404, {"detail": "no such path: %s %s" % (method, path)})

    def publish(self, u, b):
        if not b.get("name", "").strip():
            return self.send(400, {"detail": "角色名称不能为空"})
        key = b.get("source_key", "")
        it = next((i for i in MARKET.values() if i["owner"] == u and key and i["source_key"] == key), None)
        if it is None:
            it = {"id": NEXT_ID[0], "owner": u, "source_key": key, "downloads": 0}
            NEXT_ID[0] += 1
            MARKET[it["id"]] = it
        it.update(name=b["name"].strip(), gender=b.get("gender", ""), public_setting=b.get("public_setting", ""),
                  author=PROFILES.get(u, {}).get("nickname", ""),
                  avatar=image_bytes(b.get("avatar_b64")), background=image_bytes(b.get("background_b64")))
        return self.send(200, {"id": it["id"]})

    def stream(self, u, b):
        history = b.get("history") or []
        last = next((h.get("content", "") for h in reversed(history) if h.get("role") == "user"), "")
        system = b.get("system_prompt", "")
        if "事件生成器" in system:
            role = re.search(r"演员：(.*)", last)
            who = role.group(1).strip() if role else "TA"
            answer = "突然，%s身边传来一阵敲门声，一封没有署名的信被塞进了门缝。" % who
            thinking = ""
        else:
            name = persona_name(system)
            line = last.strip().splitlines()[-1] if last.strip() else ""
            answer = "（%s歪了歪头）你说「%s」？我记下了。" % (name, line)
            thinking = "用户说了「%s」，我以%s的口吻回应。" % (line, name) if b.get("enable_thinking") else ""
        CREDITS[u] = max(0, CREDITS.get(u, ARGS.credits) - 1)
        self.send_response(200)
        self.send_header("Content-Type", "text/event-stream; charset=utf-8")
        self.send_header("Connection", "close")
        self.end_headers()
        chunks = [{"reasoning_content": thinking[i:i + 8]} for i in range(0, len(thinking), 8)]
        chunks += [{"content": answer[i:i + 6]} for i in range(0, len(answer), 6)]
        for i, d in enumerate(chunks):
            ev = {"choices": [{"index": 0, "delta": d}]}
            if i == len(chunks) - 1:
                ev["choices"][0]["finish_reason"] = "stop"
                ev["meta"] = {"credits": CREDITS[u]}
            self.wfile.write(("data: %s\n\n" % json.dumps(ev, ensure_ascii=False)).encode())
        self.wfile.write(b"data: [DONE]\n\n")
        self.wfile.flush()
        self.close_connection = True


def summarize(b):
    """Memory merge: keeps the existing memory and adds one line per message of the new transcript."""
    msgs = b.get("messages") or []
    user = next((m["content"] for m in msgs if m.get("role") == "user"), "")
    existing = re.search(r"【已有记忆】\n(.*?)\n\n【新发生的对话】", user, re.S)
    new = re.search(r"【新发生的对话】\n(.*?)\n\n【要求】", user, re.S)
    lines = [] if not existing or existing.group(1).strip() == "（暂无）" else existing.group(1).strip().splitlines()
    lines += ["- " + l.strip() for l in (new.group(1) if new else "").splitlines() if l.strip()]
    return "\n".join(lines)


def apk_bytes():
    return ("APK stand-in %d %s\n" % (ARGS.version_code, ARGS.version_name)).encode() * 64


def main():
    global ARGS
    p = argparse.ArgumentParser()
    p.add_argument("--port", type=int, default=8787)
    p.add_argument("--credits", type=int, default=100)
    p.add_argument("--version-code", type=int, default=12)
    p.add_argument("--version-name", default="1.8")
    p.add_argument("--changelog", default="")
    p.add_argument("--force", action="store_true")
    p.add_argument("--min-version-code", type=int, default=0)
    ARGS = p.parse_args()
    srv = ThreadingHTTPServer(("127.0.0.1", ARGS.port), Handler)
    print("PORT %d" % srv.server_address[1], flush=True)
    srv.serve_forever()


if __name__ == "__main__":
    main()
