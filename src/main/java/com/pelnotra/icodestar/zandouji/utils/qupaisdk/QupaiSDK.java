/*
 * Constants for exporting recorded video. They give a bitrate of 800,000 bit/s, the x264 preset,
 * CRF and tune values, an H.264 level, and an MP4 movflags key and value pair.
 */
package com.pelnotra.icodestar.zandouji.utils.qupaisdk;

/**
 * 趣拍录制视频的导出参数
 */
public class QupaiSDK {

    /** 视频码率（bit/s） */
    public static final int DEFAULT_BITRATE = 800 * 1000;

    /** x264 编码速度档 */
    public static final String DEFAULT_VIDEO_Preset = "faster";

    /** x264 恒定质量系数（越小画质越高） */
    public static final int DEFAULT_VIDEO_RATE_CRF = 25;

    /** H.264 level（30 即 3.0） */
    public static final int DEFAULT_VIDEO_LEVEL = 30;

    /** x264 调优选项 */
    public static final String DEFAULT_VIDEO_TUNE = "zerolatency";

    /** MP4 封装参数：把索引放到文件头，便于边下边播 */
    public static final String DEFAULT_VIDEO_MOV_FLAGS_KEY = "movflags";

    public static final String DEFAULT_VIDEO_MOV_FLAGS_VALUE = "+faststart";
}
