// Stand-in for Luban's CompressionPredicate (not served by any registry).
package top.zibin.luban;

public interface CompressionPredicate {
    /** Whether the image at path is compressed; false hands it back unchanged. */
    boolean apply(String path);
}
