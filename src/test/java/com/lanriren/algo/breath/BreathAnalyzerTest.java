/*
 * Tests BreathAnalyzer on a generated WAV file. A minute of seeded noise whose loudness swells 15
 * times must give 15 from both the pulmonary and the breath-rate reading. A path that cannot be
 * read must give -1 from each.
 */
package com.lanriren.algo.breath;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BreathAnalyzerTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void countsTheBreathsOfAMinuteOfNoiseThatSwells15Times() throws Exception {
    int rate = 8000;
    int frames = 60 * rate;
    // A 44-byte PCM header, then 2 bytes per mono 16-bit frame: 60 s at 8000 Hz is 480000 frames,
    // or 960000 data bytes.
    ByteBuffer wav = ByteBuffer.allocate(44 + 2 * frames).order(ByteOrder.LITTLE_ENDIAN);
    wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * frames)
        .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
        .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(2 * rate)
        .putShort((short) 2).putShort((short) 16)
        .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * frames);
    Random noise = new Random(1);
    for (int i = 0; i < frames; i++) {
      // A raised cosine from 0 to 1 and back, 15 full cycles over the minute. With noise within
      // ±8000, every sample fits in a short.
      double loudness = 0.5 - 0.5 * Math.cos(2 * Math.PI * 15 * i / frames);
      wav.putShort((short) ((noise.nextInt(16001) - 8000) * loudness));
    }
    File file = folder.newFile("breath.wav");
    Files.write(file.toPath(), wav.array());

    assertEquals(15, BreathAnalyzer.pulmonaryFromWavFile(file.getPath()));
    assertEquals(15, BreathAnalyzer.breathRateFromWavFile(file.getPath()));
  }

  @Test
  public void aFileThatCannotBeReadGivesMinusOne() {
    assertEquals(-1, BreathAnalyzer.breathRateFromWavFile("missing.wav"));
    assertEquals(-1, BreathAnalyzer.pulmonaryFromWavFile("missing.wav"));
  }
}
