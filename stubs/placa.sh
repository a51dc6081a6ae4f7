#!/bin/bash
# Starts the board stand-in (Placa.java) in the network namespace "placa", set up when missing and
# joined to this machine by a veth pair: this machine is 10.77.4.1, the stand-in 10.77.4.10 (the
# app reaches it with -Dplaca.ip=10.77.4.10). Run as root. Arguments: status bits, frequency, current.
set -e
if ! ip netns list | grep -qw placa; then
    ip netns add placa
    ip link add placa0 type veth peer name placa1
    ip link set placa1 netns placa
    ip addr add 10.77.4.1/24 dev placa0
    ip link set placa0 up
    ip netns exec placa ip addr add 10.77.4.10/24 dev placa1
    ip netns exec placa ip link set placa1 up
fi
exec ip netns exec placa java "$(dirname "$0")/Placa.java" "$@"
