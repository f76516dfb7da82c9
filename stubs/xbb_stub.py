#!/usr/bin/env python3
# Stand-in of the xbongbong CRM's open API for local runs and tests, serving a data file.
# python3 stubs/xbb_stub.py [port, 0: a free one] [data file]; accepts corpid stub-corp, token stub-token.
import hashlib, json, os, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

port = int(sys.argv[1]) if len(sys.argv) > 1 else 8900
with open(sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(__file__), 'xbb-data.json'), encoding='utf-8') as f:
    FORMS = json.load(f)['forms']


def answer(path, req):
    if req['corpid'] != 'stub-corp':
        return 'unknown corpid'
    if path.endswith('/form/list'):
        return {'formList': [{k: f[k] for k in ('formId', 'name', 'businessType')} for f in FORMS
                             if (f['name'], f['businessType']) == (req['name'], req['businessType'])]}
    form = next((f for f in FORMS if f['formId'] == req['formId']), None)
    if not form:
        return 'unknown formId'
    if path.endswith('/form/get'):
        return {'explainList': form['explainList']}
    rows = [r for r in form['list']
            if all(c['symbol'] == 'like' and c['value'][0] in str(r['data'][c['attr']]) for c in req['conditions'])]
    return {'list': rows, 'totalCount': len(rows)}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers['Content-Length']))
        ok = self.headers['sign'] == hashlib.sha256(body + b'stub-token').hexdigest()
        result = answer(self.path, json.loads(body)) if ok else 'sign does not match the body'
        reply = {'code': 1, 'msg': 'ok', 'result': result} if isinstance(result, dict) else {'code': 0, 'msg': result}
        self.send_response(200)
        self.end_headers()
        self.wfile.write(json.dumps(reply).encode())


server = ThreadingHTTPServer(('localhost', port), Handler)
print(f'http://localhost:{server.server_port}', flush=True)
server.serve_forever()
