#!/bin/sh
# Makes the gazetteer asset location.db (table geo, user_version 30) from build/location-geo.csv,
# and its copy in src/main/assets/databases/location.7z. Needs sqlite3 and 7z (p7zip-full).
set -e
cd "$(dirname "$0")/.."
db=src/main/assets/location.db
mkdir -p src/main/assets/databases
rm -f "$db" src/main/assets/databases/location.7z
sqlite3 "$db" <<'SQL'
.mode csv
.import build/location-geo.csv src
CREATE TABLE geo (_id INTEGER PRIMARY KEY, citycode TEXT, cityname TEXT, ename TEXT,
  pinyin TEXT, firstpinyin TEXT, prov TEXT, provpinyin TEXT, firstprovpinyin TEXT,
  district TEXT, dispinyin TEXT, firstdispinyin TEXT, main INTEGER);
INSERT INTO geo (citycode, cityname, ename, pinyin, firstpinyin, prov, provpinyin, firstprovpinyin,
  district, dispinyin, firstdispinyin, main)
  SELECT citycode, cityname, ename, pinyin, firstpinyin, prov, provpinyin, firstprovpinyin,
  district, dispinyin, firstdispinyin, CAST(main AS INTEGER) FROM src;
DROP TABLE src;
PRAGMA user_version = 30;
VACUUM;
SQL
cd src/main/assets && 7z a -t7z -bd -bso0 databases/location.7z location.db
