package com.lanriren.algo.breath;

public class BreathAnalyzer {

    static {
        // The native methods below fail with UnsatisfiedLinkError unless this library loads when
        // the class is first used.
        System.loadLibrary("Breath_V1_0_1");
    }

    /**
     * <p>计算呼吸频率</p>
     *
     * @param path 文件路径
     * @return 呼吸频率值，单位：bpm
     */
    public static native int breathRateFromWavFile(String path);

    /**
     * <p>计算潮汐次数</p>
     *
     * @param path 文件路径
     * @return 潮汐计数
     */
    public static native int pulmonaryFromWavFile(String path);

}
