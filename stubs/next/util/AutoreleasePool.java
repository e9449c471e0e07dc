// Stand-in for the host framework: Java's collector frees memory, so a pool has nothing to release.
package next.util;

public class AutoreleasePool {
    public AutoreleasePool() {
    }

    public void release() {
    }
}
