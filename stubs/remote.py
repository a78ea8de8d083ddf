#!/usr/bin/env python3
"""Stand-in for the three remote services of the print service: the OAuth2 token issuer (a plain
sign-in stand-in), the print queue and the file storage, on one port, with the standard library only.

Usage: python3 stubs/remote.py PORT CLIENT_ID CLIENT_SECRET JOBS_FILE FILES_DIR

JOBS_FILE is a JSON array of queued jobs, read on every request; a reported job gets its "status"
set to "completed" or "failed" in that file and is no longer handed out. A stored file is
FILES_DIR/USER/DIR/NAME for GET /api/files/NAME?path=DIR with the header X-User-Name: USER.
"""
import base64
import json
import os
import secrets
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

port, client_id, client_secret, jobs_file, files_dir = sys.argv[1:6]
tokens = set()


def load_jobs():
    with open(jobs_file, encoding="utf-8") as f:
        return json.load(f)


class Handler(BaseHTTPRequestHandler):

    def reply(self, status, body=None, content_type="application/json"):
        data = json.dumps(body).encode() if content_type == "application/json" else body or b""
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def read_body(self):
        return self.rfile.read(int(self.headers.get("Content-Length", 0)))

    def authorized(self):
        auth = self.headers.get("Authorization", "")
        return auth.startswith("Bearer ") and auth[len("Bearer "):] in tokens

    def do_POST(self):
        path = urlsplit(self.path).path
        if path == "/oauth2/token":
            return self.issue_token()
        if not self.authorized():
            return self.reply(401, {"error": "unauthorized"})
        body = json.loads(self.read_body() or b"{}")
        if path == "/api/queue/printers/jobs":
            printers = body.get("printers") or []
            return self.reply(200, [job for job in load_jobs() if job.get("printer_token") in printers
                                    and job.get("status") not in ("completed", "failed")])
        if path == "/api/queue/printers/callback":
            print("callback: completed=%s failed=%s" % (body.get("completed"), body.get("failed")), flush=True)
            jobs = load_jobs()
            for job in jobs:
                for status in ("completed", "failed"):
                    if job.get("id") in (body.get(status) or []):
                        job["status"] = status
            with open(jobs_file, "w", encoding="utf-8") as f:
                json.dump(jobs, f, indent=2)
            return self.reply(200, {})
        self.reply(404, {"error": "not found"})

    def issue_token(self):
        form = parse_qs(self.read_body().decode())
        expected = "Basic " + base64.b64encode(f"{client_id}:{client_secret}".encode()).decode()
        if self.headers.get("Authorization") != expected:
            return self.reply(401, {"error": "invalid_client"})
        if form.get("grant_type") != ["client_credentials"]:
            return self.reply(400, {"error": "unsupported_grant_type"})
        token = secrets.token_urlsafe(24)
        tokens.add(token)
        self.reply(200, {"access_token": token, "token_type": "Bearer", "expires_in": 3600})

    def do_GET(self):
        url = urlsplit(self.path)
        if not self.authorized():
            return self.reply(401, {"error": "unauthorized"})
        if not url.path.startswith("/api/files/"):
            return self.reply(404, {"error": "not found"})
        name = unquote(url.path[len("/api/files/"):])
        directory = parse_qs(url.query).get("path", [""])[0]
        file = os.path.join(files_dir, self.headers.get("X-User-Name", ""), directory, name)
        if not os.path.isfile(file):
            return self.reply(404, {"error": "file not found"})
        with open(file, "rb") as f:
            self.reply(200, f.read(), "application/octet-stream")


if __name__ == "__main__":
    print(f"listening on port {port}", flush=True)
    HTTPServer(("localhost", int(port)), Handler).serve_forever()
