// Small stand-in replacement for Matisse (com.zhihu.matisse), written for this project; not the library's code.
package com.zhihu.matisse.engine.impl;

/** Marker only: the system picker that stands in for Matisse draws its own thumbnails. */
public class PicassoEngine {
}
