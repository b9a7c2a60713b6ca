// Small stand-in replacement for Luban (top.zibin.luban), written for this project; not the library's code.
package top.zibin.luban;

/** Decides whether the image at a path is compressed; a rejected path is handed back as it is. */
public interface CompressionPredicate {
    boolean apply(String path);
}
