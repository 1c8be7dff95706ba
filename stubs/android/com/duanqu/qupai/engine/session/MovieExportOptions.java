/*
 * Stand-in for the Qupai video recorder SDK, which no registry serves. The recorder (a camera
 * device and encoder) is not rebuilt: the export settings are accepted and not used.
 */
package com.duanqu.qupai.engine.session;

/**
 * 视频导出参数
 */
public class MovieExportOptions {

    private MovieExportOptions() {
    }

    public static class Builder {

        public Builder setVideoProfile(String profile) {
            return this;
        }

        public Builder setVideoBitrate(int bitrate) {
            return this;
        }

        public Builder setVideoPreset(String preset) {
            return this;
        }

        public Builder setVideoRateCRF(int crf) {
            return this;
        }

        public Builder setOutputVideoLevel(int level) {
            return this;
        }

        public Builder setOutputVideoTune(String tune) {
            return this;
        }

        public Builder configureMuxer(String key, String value) {
            return this;
        }

        public MovieExportOptions build() {
            return new MovieExportOptions();
        }
    }
}
