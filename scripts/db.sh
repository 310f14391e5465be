#!/bin/bash
# Installs MariaDB if missing, starts it on this machine, creates the perbank database and user,
# and loads src/main/resources/sql/schema.sql and seed.sql. The database name is $1 (default perbank);
# the program and the tests take it from the system property perbank.db.
set -e
cd "$(dirname "$0")/.."
DB=${1:-perbank}
if ! command -v mariadbd >/dev/null 2>&1; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
	mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
	[ -d /var/lib/mysql/mysql ] || mariadb-install-db --user=mysql >/dev/null
	(mariadbd-safe --user=mysql >/tmp/mariadb.log 2>&1 &)
	for i in $(seq 1 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -e "DROP DATABASE IF EXISTS $DB; CREATE DATABASE $DB DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'perbank'@'localhost' IDENTIFIED BY 'perbank';
CREATE USER IF NOT EXISTS 'perbank'@'127.0.0.1' IDENTIFIED BY 'perbank';
GRANT ALL ON $DB.* TO 'perbank'@'localhost'; GRANT ALL ON $DB.* TO 'perbank'@'127.0.0.1';"
mariadb --default-character-set=utf8mb4 $DB < src/main/resources/sql/schema.sql
mariadb --default-character-set=utf8mb4 $DB < src/main/resources/sql/seed.sql
