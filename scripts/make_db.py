#!/usr/bin/env python3
"""Builds the bundled database src/main/assets/<dbVersion>.db (PRAGMA user_version = dbVersion) from
stubs/feed/omnitrans.xml, the same data file that the feed stand-in serves, so the two always agree.
Usage: python3 scripts/make_db.py [data.xml] [assets dir]"""
import glob
import os
import sqlite3
import sys
import xml.etree.ElementTree as ET

root_dir = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
data_file = sys.argv[1] if len(sys.argv) > 1 else os.path.join(root_dir, 'stubs', 'feed', 'omnitrans.xml')
assets = sys.argv[2] if len(sys.argv) > 2 else os.path.join(root_dir, 'src', 'main', 'assets')

agency = ET.parse(data_file).getroot()
version = int(agency.get('dbVersion'))
stops = {s.get('tag'): s for s in agency.findall('stop')}
routes = agency.findall('route')

SCHEMA = """
CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
CREATE TABLE routes (_id INTEGER PRIMARY KEY, tag TEXT NOT NULL, title TEXT, shortTitle TEXT, color TEXT,
    oppositeColor TEXT, latMin REAL, latMax REAL, lonMin REAL, lonMax REAL);
CREATE TABLE directions (_id INTEGER PRIMARY KEY, tag TEXT NOT NULL, name TEXT, title TEXT, route__tag TEXT,
    branch TEXT, useForUI INTEGER);
CREATE TABLE stops (_id INTEGER PRIMARY KEY, tag TEXT NOT NULL, title TEXT, shortTitle TEXT, lat REAL, lon REAL,
    stopId TEXT, routesCsv TEXT, directionName TEXT);
CREATE TABLE paths (_id INTEGER PRIMARY KEY, route__tag TEXT, direction__tag TEXT);
CREATE TABLE points (_id INTEGER PRIMARY KEY, path__id INTEGER, lat REAL, lon REAL);
CREATE TABLE routes_stops (_id INTEGER PRIMARY KEY, route__tag TEXT, stop__tag TEXT);
CREATE TABLE directions_stops (_id INTEGER PRIMARY KEY, direction__tag TEXT, stop__tag TEXT);
CREATE INDEX stops_tag ON stops (tag);
CREATE INDEX routes_stops_route ON routes_stops (route__tag, stop__tag);
CREATE INDEX directions_stops_direction ON directions_stops (direction__tag, stop__tag);
CREATE INDEX points_path ON points (path__id);
"""

for old in glob.glob(os.path.join(assets, '20*.db')):
    os.remove(old)
os.makedirs(assets, exist_ok=True)
db_file = os.path.join(assets, '%d.db' % version)
db = sqlite3.connect(db_file)
db.executescript(SCHEMA)
db.execute("INSERT INTO android_metadata VALUES ('en_US')")

route_tags_of_stop = {}   # stop tag -> route tags in data order
direction_name_of_stop = {}   # stop tag -> name of the first direction listing it
for route_id, route in enumerate(routes, 1):
    tag = route.get('tag')
    route_stops = []
    for direction in route.findall('direction'):
        dtag = direction.get('tag')
        db.execute('INSERT INTO directions (tag, name, title, route__tag, branch, useForUI) VALUES (?, ?, ?, ?, ?, ?)',
                   (dtag, direction.get('name'), direction.get('title'), tag, direction.get('branch', ''), 1))
        path_id = db.execute('INSERT INTO paths (route__tag, direction__tag) VALUES (?, ?)', (tag, dtag)).lastrowid
        for stop_tag in direction.get('stops').split():
            stop = stops[stop_tag]
            db.execute('INSERT INTO directions_stops (direction__tag, stop__tag) VALUES (?, ?)', (dtag, stop_tag))
            db.execute('INSERT INTO points (path__id, lat, lon) VALUES (?, ?, ?)',
                       (path_id, float(stop.get('lat')), float(stop.get('lon'))))
            if stop_tag not in route_stops:
                route_stops.append(stop_tag)
                db.execute('INSERT INTO routes_stops (route__tag, stop__tag) VALUES (?, ?)', (tag, stop_tag))
            route_tags_of_stop.setdefault(stop_tag, [])
            if tag not in route_tags_of_stop[stop_tag]:
                route_tags_of_stop[stop_tag].append(tag)
            direction_name_of_stop.setdefault(stop_tag, direction.get('name').lower())
    lats = [float(stops[s].get('lat')) for s in route_stops]
    lons = [float(stops[s].get('lon')) for s in route_stops]
    db.execute('INSERT INTO routes (_id, tag, title, shortTitle, color, oppositeColor, latMin, latMax, lonMin, lonMax)'
               ' VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)',
               (route_id, tag, route.get('title'), route.get('shortTitle'), route.get('color'),
                route.get('oppositeColor'), min(lats), max(lats), min(lons), max(lons)))

# A stop's row id is its (numeric) tag: the provider's stops/<segment> URI matches the tag.
for tag, stop in stops.items():
    db.execute('INSERT INTO stops (_id, tag, title, shortTitle, lat, lon, stopId, routesCsv, directionName)'
               ' VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)',
               (int(tag), tag, stop.get('title'), stop.get('shortTitle'), float(stop.get('lat')),
                float(stop.get('lon')), stop.get('stopId'), ', '.join(route_tags_of_stop.get(tag, [])),
                direction_name_of_stop.get(tag, '')))

db.execute('PRAGMA user_version = %d' % version)
db.commit()
db.execute('VACUUM')
db.close()
print(db_file)
