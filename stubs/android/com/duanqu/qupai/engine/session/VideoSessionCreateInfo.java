/*
 * Stand-in for the Qupai video recorder SDK, which no registry serves. The recorder (a camera
 * device and encoder) is not rebuilt: the session settings are accepted and not used.
 */
package com.duanqu.qupai.engine.session;

/**
 * 录制会话参数
 */
public class VideoSessionCreateInfo {

    private VideoSessionCreateInfo() {
    }

    public static class Builder {

        /** 最长时长（秒） */
        public Builder setOutputDurationLimit(float seconds) {
            return this;
        }

        /** 最短时长（秒） */
        public Builder setOutputDurationMin(double seconds) {
            return this;
        }

        public Builder setMovieExportOptions(MovieExportOptions options) {
            return this;
        }

        public Builder setBeautyProgress(int progress) {
            return this;
        }

        public Builder setBeautySkinOn(boolean on) {
            return this;
        }

        public Builder setCameraFacing(int facing) {
            return this;
        }

        public Builder setVideoSize(int width, int height) {
            return this;
        }

        public Builder setCaptureHeight(float height) {
            return this;
        }

        public Builder setBeautySkinViewOn(boolean on) {
            return this;
        }

        public Builder setFlashLightOn(boolean on) {
            return this;
        }

        public Builder setTimelineTimeIndicator(boolean on) {
            return this;
        }

        public VideoSessionCreateInfo build() {
            return new VideoSessionCreateInfo();
        }
    }
}
