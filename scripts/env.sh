# Sourced by the build scripts: the JDK 25 (Robolectric's SDK 35 needs Java 21+) and Maven's local repository.
for jdk in /usr/lib/jvm/temurin-25-jdk-*; do export JAVA_HOME=$jdk; done
export PATH="$JAVA_HOME/bin:$PATH"
export REPO="${MAVEN_REPO_LOCAL:-$HOME/.m2/repository}"
MVN=(mvn -B "-Dmaven.repo.local=$REPO")
export MAVEN_OPTS="${MAVEN_OPTS:-} --sun-misc-unsafe-memory-access=allow"
