#!/usr/bin/env bash
# Starts the stand-in server (stubs/) in a server folder with the built AfterLife jar and the
# stand-in WorldGuard with its sample regions, beside the stand-in web services on loopback.
# A folder that is already there keeps the plug-ins' data folders, as a real server does.
# Console lines are read from standard input. Usage: bash stubs/start.sh [server folder]
# UPDATE_FILES: the folder whose files the stand-in project-files service lists (default: empty).
# WEB_PORT: the stand-in web services' port (default 8765).
set -eu
root=$(cd "$(dirname "$0")/.." && pwd)
dir=$(mkdir -p "${1:-$root/server}" && cd "${1:-$root/server}" && pwd)
port=${WEB_PORT:-8765}
rm -rf "$dir/files"
mkdir -p "$dir/plugins/WorldGuard" "$dir/files"
cp "$root/AfterLife/target/AfterLife.jar" "$root/stubs/worldguard/target/WorldGuard.jar" "$dir/plugins/"
[ -f "$dir/plugins/WorldGuard/regions.yml" ] || cp "$root/stubs/worldguard/regions.yml" "$dir/plugins/WorldGuard/"
if [ -n "${UPDATE_FILES:-}" ]; then cp -p "$UPDATE_FILES"/* "$dir/files/"; fi
server=$root/stubs/bukkit/target/bukkit-standin.jar
java -cp "$server" standin.WebServices "$port" "$dir/files" &
web=$!
trap 'kill $web 2>/dev/null; wait $web 2>/dev/null || true' EXIT
sleep 1
echo "[web] stand-in web services: process $web (kill it to see the services fail)"
java -Dafterlife.updater.url="http://127.0.0.1:$port" -Dafterlife.paste.url="http://127.0.0.1:$port/paste" \
	-Dafterlife.metrics.url="http://127.0.0.1:$port/stats/" -jar "$server" "$dir"
