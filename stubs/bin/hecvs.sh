#!/bin/sh
# Stand-in for hecvs.sh, the box's script that starts the v-sample device (Vhechima.vsMode runs it
# itself, not through su). These machines have none: this one appends its command line to the su
# log (VOGUE_SU_LOG, default target/su.log) as stubs/bin/su does, runs nothing, and prints the line
# the box's script prints when it finds the v-sample device.
log="${VOGUE_SU_LOG:-target/su.log}"
mkdir -p "$(dirname "$log")"
echo "hecvs.sh${1:+ $*}" >> "$log"
echo "vdetect ok"
exit 0
