/*
 * Encodes a 64 by 48 test image with DvrStandIn.encode and checks XDecoder.decode against it. The
 * decoder must report the size as width times 1000 plus height and reproduce both colours within a
 * tolerance. With its last argument set to 1, it must decode a byte-swapped copy identically. A
 * brightness step set through setBrightness must change the picture decoded under that first
 * argument and leave another one unchanged.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.jcodec.codecs.h264.H264Encoder;
import org.junit.jupiter.api.Test;

/** XDecoder on a picture encoded here with jcodec: red left half, blue right half **/
class XDecoderTest
{
	static final Color RED = new Color(200, 40, 40);
	static final Color BLUE = new Color(40, 40, 200);

	/**
	 * The red half covers columns 0 to 31 and the blue half columns 32 to 63. The result is padded
	 * to a multiple of 4 bytes.
	 */
	static byte [] encode()
	{
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(RED);
		g.fillRect(0, 0, 32, 48);
		g.setColor(BLUE);
		g.fillRect(32, 0, 32, 48);
		g.dispose();
		return DvrStandIn.encode(H264Encoder.createH264Encoder(), image);
	}

	@Test
	void decodesSizeAndColoursAlsoFromReversedWords()
	{
		byte [] picture = encode();
		int [] pixels = new int [64 * 48];
		// 64 * 1000 + 48 = 64048. Each decode gets its own copy, so every decode starts from the
		// same encoded bytes.
		assertEquals(64 * 1000 + 48, XDecoder.decode(0, picture.clone(), picture.length, pixels, 0, 0));
		// Index 64 * 20 + 10 = 1290 is row 20, column 10, inside the red half. Column 50 lies in
		// the blue half.
		assertTrue(ViewerHarness.near(pixels[64 * 20 + 10], RED, 16));
		assertTrue(ViewerHarness.near(pixels[64 * 20 + 50], BLUE, 16));

		byte [] reversed = picture.clone();
		// Reverses the bytes inside each 4-byte word, so bytes 0,1,2,3 become 3,2,1,0. This stays
		// within bounds because encode pads the picture to whole words.
		for(int i = 0; i < reversed.length; i += 4) {
			for(int j = 0; j < 4; j++) {
				reversed[i + j] = picture[i + 3 - j];
			}
		}
		int [] again = new int [64 * 48];
		assertEquals(64 * 1000 + 48, XDecoder.decode(1, reversed, reversed.length, again, 0, 1));
		assertArrayEquals(pixels, again);
	}

	@Test
	void brightnessStepChangesOnlyItsChannel()
	{
		byte [] picture = encode();
		int [] before = new int [64 * 48];
		XDecoder.decode(5, picture.clone(), picture.length, before, 0, 0);
		// Both calls must return 10.
		assertEquals(10, XDecoder.setBrightness(5, 10, 0));
		assertEquals(10, XDecoder.setBrightness(5, -3, 1));
		int [] after = new int [64 * 48];
		XDecoder.decode(5, picture.clone(), picture.length, after, 0, 0);
		Color b = new Color(before[64 * 20 + 10]);
		Color a = new Color(after[64 * 20 + 10]);
		// Every channel of the red pixel must be brighter after the step.
		assertTrue(a.getRed() > b.getRed() && a.getGreen() > b.getGreen() && a.getBlue() > b.getBlue());
		int [] other = new int [64 * 48];
		// Decoding under 6 must match the pixels decoded under 5 before the step.
		XDecoder.decode(6, picture.clone(), picture.length, other, 0, 0);
		assertArrayEquals(before, other);
	}
}
