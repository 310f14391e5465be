#!/bin/bash
# Installs Debian's memcached if missing and starts it on 127.0.0.1:11211 if nothing answers there
# (WEB-INF/properties/memcached.properties points at it). Safe to run again.
set -e
if ! command -v memcached >/dev/null 2>&1; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq memcached >/dev/null
fi
up() { (exec 3<>/dev/tcp/127.0.0.1/11211) 2>/dev/null; }
if ! up; then
	memcached -d -u memcache -l 127.0.0.1 -p 11211 -m 64
	for i in $(seq 1 20); do up && break; sleep 0.5; done
	up
fi
