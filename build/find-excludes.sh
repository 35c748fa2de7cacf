#!/bin/bash
# usage: build/find-excludes.sh [DIR]  - recompute DIR/build/excludes.txt from scratch: compile, add every file with
# compile errors to the list, repeat until the build succeeds. Prints the count of compiled/left-out files.
dir=${1:-$(pwd)}; cd "$dir" || exit 1
log=$dir/target/excludes-iter.log; rm -f $dir/target/excludes-iter.*.log
head -1 build/excludes.txt > /tmp/excl.$$ && mv /tmp/excl.$$ build/excludes.txt
for i in $(seq 1 40); do
  mkdir -p target; mvn -B -q compile > "$log" 2>&1; rc=$?; cp "$log" "$dir/target/excludes-iter.$i.log"
  if [ $rc = 0 ]; then echo "SUCCESS after $i compiles; left out: $(grep -vc '^#' build/excludes.txt)"; exit 0; fi
  bad=$( (grep -oE '^\[ERROR\] '"$dir"'/target/main-src/[^:]+\.(java|kt)' "$log" | sed 's#^\[ERROR\] '"$dir"'/target/main-src/##';
          grep -oE '^e: file://'"$dir"'/target/main-src/[^:]+\.kt' "$log" | sed 's#^e: file://'"$dir"'/target/main-src/##') | sort -u)
  if [ -z "$bad" ]; then echo "build fails but no source file is named:"; grep -E 'ERROR|error' "$log" | head -20; exit 1; fi
  echo "compile $i: $(echo "$bad" | wc -l) files with errors"
  echo "$bad" >> build/excludes.txt
done
