#!/usr/bin/env python3
# Stand-in for the member API server at ApiUrl.API_BASE, which can't be had here.
# Serves POST /api/member/member_login.php and GET /views/protocols/user_protocol.html by the URL's path,
# so the app reaches it as an HTTPS proxy (-Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=PORT): a CONNECT
# to the API's host is answered with TLS under a certificate for that host that openssl makes at start.
# Prints each SMS code it issues on standard output, in place of the SMS a real server sends.
# Usage: python3 stubs/member_api.py PORT   (on 127.0.0.1; port 0 takes a free one, printed first with
# the certificate's path, which the app must trust)
import json, os, random, ssl, subprocess, sys, tempfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit

codes, memberids = {}, {}
cert_dir = tempfile.mkdtemp()
cert, key = os.path.join(cert_dir, "cert.pem"), os.path.join(cert_dir, "key.pem")
subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "1", "-subj", "/CN=app.service.example",
	"-addext", "subjectAltName=DNS:app.service.example", "-keyout", key, "-out", cert], check=True, capture_output=True)
tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
tls.load_cert_chain(cert, key)

class Handler(BaseHTTPRequestHandler):

	def answer(self, body, kind="application/json"):
		self.send_response(200)
		self.send_header("Content-Type", kind + "; charset=utf-8")
		self.send_header("Content-Length", str(len(body)))
		self.end_headers()
		self.wfile.write(body)

	def do_CONNECT(self):
		self.send_response(200)
		self.end_headers()
		self.connection = tls.wrap_socket(self.connection, server_side=True)
		self.rfile, self.wfile = self.connection.makefile("rb"), self.connection.makefile("wb")
		self.close_connection = False

	def do_GET(self):
		if urlsplit(self.path).path != "/views/protocols/user_protocol.html":
			return self.send_error(404)
		with open(os.path.join(os.path.dirname(__file__), "user_protocol.html"), "rb") as page:
			self.answer(page.read(), "text/html")

	def do_POST(self):
		if urlsplit(self.path).path != "/api/member/member_login.php":
			return self.send_error(404)
		rsp = {"rspcode": "0"}
		try:
			item = json.loads(self.rfile.read(int(self.headers["Content-Length"])))["datalist"][0]
			username, ckcode = str(item["username"]), str(item["ckcode"])
		except (TypeError, ValueError, KeyError, IndexError):
			return self.answer(json.dumps(rsp).encode())
		if ckcode == "":
			codes[username] = "%06d" % random.SystemRandom().randrange(1000000)
			print("code", username, codes[username], flush=True)
			rsp["rspcode"] = "1"
		elif ckcode == codes.get(username):
			memberid = memberids.setdefault(username, str(len(memberids) + 1))
			rsp = {"rspcode": "1", "datalist": [{"memberid": memberid, "username": username}]}
		self.answer(json.dumps(rsp).encode())

server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
print("listening", server.server_address[1], cert, flush=True)
server.serve_forever()
