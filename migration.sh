#!/usr/bin/env bash
# Migration command line, e.g. ./migration.sh -actions=lsconn
# Settings (preferences, connections, Oracle stand-in data) live in $MIGRATION_SETTINGS_DIR (default ~/.migration-workbench).
# Builds the project first when target/ is missing or older than the sources.
set -e
dir=$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)
cp_file=$dir/target/classpath.txt
if [ ! -d "$dir/target/classes" ] || [ ! -f "$cp_file" ] ||
   [ -n "$(find "$dir/pom.xml" "$dir/src/main" "$dir/stubs" -newer "$cp_file" -print -quit)" ]; then
    (cd "$dir" && mvn -q -B -DskipTests package dependency:build-classpath \
        -Dmdep.includeScope=runtime -Dmdep.outputFile=target/classpath.txt)
fi
runner=(migration)
[ -n "$launch_window" ] && runner=()
exec java ${MIGRATION_SETTINGS_DIR:+"-Dmigration.settings.dir=$MIGRATION_SETTINGS_DIR"} \
    -cp "$dir/target/classes:$dir/target/extensions/mysql:$(cat "$cp_file")" oracle.ide.boot.IdeLauncher "${runner[@]}" "$@"
