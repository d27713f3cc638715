#!/bin/sh
# Installs PostgreSQL from Debian's packages where it is missing, starts it, and makes the database of
# application.conf anew from schema.sql.
set -e
cd "$(dirname "$0")/.."
if ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
  apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi
version=$(ls /usr/lib/postgresql | sort -n | tail -1)
[ -d /etc/postgresql/$version/main ] || pg_createcluster $version main
if ! pg_ctlcluster $version main status >/dev/null 2>&1; then
  # A server that was not shut down (a machine restored from a snapshot) leaves its socket lock behind.
  rm -f /var/run/postgresql/.s.PGSQL.*.lock
  pg_ctlcluster $version main start
fi
su postgres -c "psql -q -v ON_ERROR_STOP=1" <<'SQL'
SET client_min_messages = warning;
DROP DATABASE IF EXISTS quality;
DROP ROLE IF EXISTS quality;
CREATE ROLE quality LOGIN PASSWORD 'quality';
CREATE DATABASE quality OWNER quality;
SQL
PGPASSWORD=quality psql -q -v ON_ERROR_STOP=1 -h localhost -U quality -d quality -f src/main/resources/schema.sql
