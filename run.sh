#!/usr/bin/env bash
# Starts the schema editor: ./run.sh [schema.csv]   (build first: mvn -B verify)
# Launches Equinox on the bundles in target/bundles; configuration and workspace go to target/run.
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
bundles="$here/target/bundles"
work="$here/target/run"
osgi=$(ls "$bundles"/org.eclipse.osgi-[0-9]*.jar 2>/dev/null | head -n 1 || true)
launcher=$(ls "$bundles"/org.eclipse.equinox.launcher-[0-9]*.jar 2>/dev/null | head -n 1 || true)
[ -n "$osgi" ] && [ -n "$launcher" ] || { echo "no bundles in $bundles: run 'mvn -B verify' first" >&2; exit 1; }

# config.ini: every bundle but the framework and the launcher; a few started early
list=""
for jar in "$bundles"/*.jar; do
  [ "$jar" = "$osgi" ] || [ "$jar" = "$launcher" ] && continue
  case "$(basename "$jar")" in
    org.eclipse.equinox.common-*|org.apache.felix.scr-*|org.eclipse.equinox.event-*) start="@2:start" ;;
    org.eclipse.core.runtime-*) start="@start" ;;
    *) start="" ;;
  esac
  list="$list${list:+,}reference:file:$jar$start"
done
mkdir -p "$work/configuration"
printf 'osgi.bundles=%s\nosgi.bundles.defaultStartLevel=4\n' "$list" > "$work/configuration/config.ini"

# file arguments are relative to the caller's folder
args=()
for a in "$@"; do
  case "$a" in -*|/*) ;; *) a="$PWD/$a" ;; esac
  args+=("$a")
done
# The equinox launcher, not `java -jar` on the framework, which keeps running after the application ends.
exec java -Dosgi.framework="file:$osgi" -jar "$launcher" -configuration "$work/configuration" -data "$work/workspace" \
  -application tellevia.client.schemaeditor.application -consoleLog -clean ${args[@]+"${args[@]}"}
