#!/bin/sh
# Start command (README "Start"): runs the app under Robolectric as a user would here, in a fresh network namespace
# with only loopback up. Given a folder, the card stand-in serves it as the card's /mnt/sd; given none, no card
# answers. User actions are read from standard input, one per line (see README). Needs root for `unshare -n`.
# Usage: ./start.sh [FOLDER]
if [ -n "$1" ]; then
    [ -d "$1" ] || { echo "no such folder: $1" >&2; exit 1; }
    FOLDER=$(cd "$1" && pwd)
fi
HERE=$PWD
cd "$(dirname "$0")" || exit 1
mvn -o -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test >&2 || exit 1
exec unshare -n sh -c '
    ip link set lo up
    if [ -n "$1" ]; then
        : > target/card.log
        java stubs/CardStandIn.java "$1" > target/card.log 2>&1 < /dev/null &
        CARD=$!
        until grep -qx ready target/card.log; do
            kill -0 $CARD 2>/dev/null || { cat target/card.log >&2; exit 1; }
            sleep 0.2
        done
    fi
    java -Xmx3g --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Dmaven.repo.local="$HOME/.m2/repository" -Dstart.dir="$2" \
        -cp "target/test-classes:target/classes:$(cat target/cp.txt)" com.evlatra.sjc.StartHost
    RC=$?
    [ -n "$CARD" ] && kill $CARD && wait $CARD
    exit $RC
' start "$FOLDER" "$HERE"
