// Stand-in for TakePhoto's CompressConfig: the largest size in bytes of the compressed image.
package com.jph.takephoto.compress;

public class CompressConfig {
    private int maxSize;

    private CompressConfig() {
    }

    public int getMaxSize() {
        return maxSize;
    }

    public static class Builder {
        private final CompressConfig config = new CompressConfig();

        public Builder setMaxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        public CompressConfig create() {
            return config;
        }
    }
}
