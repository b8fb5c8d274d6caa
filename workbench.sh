#!/usr/bin/env bash
# Opens the IDE window with the migration add-in (same build and settings directory as migration.sh).
launch_window=1
. "$(dirname "$0")/migration.sh"
