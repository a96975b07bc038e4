#!/usr/bin/env python3
"""Stand-in for the Google Sheets CSV export that com.alrovel.tools.GoogleSheetsReader reads.

Serves GET /spreadsheets/d/<spreadsheet>/gviz/tq?tqx=out:csv&sheet=<sheet> from the file
<folder>/<spreadsheet>/<sheet>.csv (UTF-8, every cell quoted, as the service writes it); a missing
spreadsheet or sheet answers 404. With --seed <i18n.json>, sheets not yet in <folder>/i18n are first
written from that file's en-US groups (columns id, en-US), so they can be edited and served.

    python3 stubs/sheets/sheets-server.py [--port 8030] [--seed FILE] FOLDER
"""
import argparse, csv, http.server, json, os, urllib.parse

def seed(folder, i18n):
    os.makedirs(folder, exist_ok=True)
    for language in json.load(open(i18n, encoding='utf-8'))['languages']:
        for group in language['groups'] if language['id'].lower() == 'en-us' else []:
            path = os.path.join(folder, group['id'] + '.csv')
            if not os.path.exists(path):
                with open(path, 'w', encoding='utf-8', newline='') as f:
                    out = csv.writer(f, quoting=csv.QUOTE_ALL, lineterminator='\n')
                    out.writerow(['id', 'en-US'])
                    out.writerows([row['id'], row['text']] for row in group['rows'])

class Sheets(http.server.BaseHTTPRequestHandler):
    def do_GET(self):
        url = urllib.parse.urlsplit(self.path)
        parts = url.path.strip('/').split('/')
        query = urllib.parse.parse_qs(url.query)
        if len(parts) != 5 or parts[:2] != ['spreadsheets', 'd'] or parts[3:] != ['gviz', 'tq'] \
                or query.get('tqx') != ['out:csv'] or len(query.get('sheet', [])) != 1:
            return self.send_error(400, 'expected /spreadsheets/d/<id>/gviz/tq?tqx=out:csv&sheet=<name>')
        path = os.path.join(self.server.folder, os.path.basename(parts[2]), os.path.basename(query['sheet'][0]) + '.csv')
        if not os.path.isfile(path):
            return self.send_error(404, 'no sheet ' + path)
        body = open(path, 'rb').read()
        self.send_response(200)
        self.send_header('Content-Type', 'text/csv; charset=utf-8')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

if __name__ == '__main__':
    args = argparse.ArgumentParser()
    args.add_argument('--port', type=int, default=8030)
    args.add_argument('--seed')
    args.add_argument('folder')
    args = args.parse_args()
    if args.seed:
        seed(os.path.join(args.folder, 'i18n'), args.seed)
    server = http.server.ThreadingHTTPServer(('127.0.0.1', args.port), Sheets)
    server.folder = args.folder
    print('serving sheets from', args.folder, 'on http://127.0.0.1:%d/spreadsheets/d/' % args.port, flush=True)
    server.serve_forever()
