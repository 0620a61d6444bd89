#!/bin/sh
# Builds the project and runs every test. Run it as root: the tests run in a network namespace of
# their own, since JmDNS multicasts as soon as it starts and no packet may leave this machine.
# Inside it, eth0 (10.77.0.1) and eth1 (10.77.0.2) are a veth pair, and this machine's host name
# resolves to eth0's address for the test JVM (the PC server binds to it).
set -e
cd "$(dirname "$0")"
# Fetch everything first, running no test.
mvn -B -q test -DskipTests
printf '127.0.0.1 localhost\n10.77.0.1 %s\n' "$(hostname)" > target/hosts
exec unshare -n sh -c '
ip link set lo up
ip link add eth0 type veth peer name eth1
ip addr add 10.77.0.1/24 dev eth0
ip addr add 10.77.0.2/24 dev eth1
ip link set eth0 up
ip link set eth1 up
exec mvn -o -B test -Dhosts.file=target/hosts "$@"' sh "$@"
