/*
 * Checks the galaxy effect through the host's buffers. Each test builds a morphmenu screen from
 * default page parameters plus its own overrides, runs prep_back through start, then calls
 * animate, animate2 or glowStars and inspects pixels, points or screenCoords. Some tests overwrite
 * numPoints and screenCoords after prep_back, so glow placement is checked at exact positions.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

class mmgalaxyTest {

	static final int W = 20;
	// the glow around a star as (dx, dy): centre, then the half, quarter and eighth rings
	static final int[][][] RINGS = {{{0, 0}}, {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}, {{-2, 0}, {2, 0}, {0, -2}, {0, 2}},
			{{1, 1}, {-1, 1}, {1, -1}, {-1, -1}}};

	// a host with its buffers, set up as main does; the page's parameters as name=value
	static morphmenu host(morphmenu host, int w, int h, int backColor, String... params) {
		host.setScreen(w, h, backColor);
		// Defaults come first, so a later name=value replaces the earlier one through HashMap.put.
		// For example, startype=rings overrides startype=ball.
		for (String p : ("starcolor=000000 startype=ball starmode=plain firered=1 firegreen=2 fireblue=3 blur=no fade=no " + String.join(" ", params)).split(" "))
			host.params.put(p.split("=")[0], p.split("=")[1]);
		return host;
	}

	/**
	 * Every test calls prep_back here before any animate call, the same order main uses.
	 */
	static mmgalaxy start(morphmenu host) {
		mmgalaxy galaxy = new mmgalaxy();
		galaxy.prep_back(host);
		return galaxy;
	}

	@Test
	void starFieldIsABallOrThreeRings() {
		float[] p = start(host(new morphmenu(), W, W, 0)).points;
		for (int i = 0; i < p.length; i += 3)
			assertTrue(Math.sqrt(p[i] * p[i] + p[i + 1] * p[i + 1] + p[i + 2] * p[i + 2]) <= 200.001);

		p = start(host(new morphmenu(), W, W, 0, "startype=rings")).points;
		// The three rings take 1500 points each, and the last 300 points sit at the origin.
		for (int i = 0; i < 4800; i++) {
			float x = p[3 * i], y = p[3 * i + 1], z = p[3 * i + 2];
			double r = Math.sqrt(x * x + y * y);
			if (i < 1500) assertTrue(r >= 99.999 && r <= 110.001 || r >= 219.999 && r <= 230.001, "first ring " + r);
			else if (i < 3000) assertTrue(r >= 169.999 && r <= 180.001 && z == 0, "second ring " + r);
			else if (i < 4500) assertTrue(r >= 199.999 && r <= 210.001, "third ring " + r);
			else assertTrue(x == 0 && y == 0 && z == 0);
		}
	}

	@Test
	void modeZeroDrawsTheBackgroundAndStarsGlowInStarcolor() {
		morphmenu host = host(new morphmenu(), 64, 40, 0, "starcolor=100000");
		for (int i = 0; i < host.pixelCount; i++) host.backgroundPixels[i] = i & 0xFFFF;
		Arrays.fill(host.pixels, 0xFFFFFF);
		mmgalaxy galaxy = start(host);
		galaxy.animate();
		boolean[] lit = new boolean[host.pixelCount];
		for (int i = 0; i < galaxy.numPoints * 2; i += 2) {
			int x = galaxy.screenCoords[i], y = galaxy.screenCoords[i + 1];
			// Only stars at least two pixels inside every edge are marked, which keeps x+dx and
			// y+dy inside the 64 by 40 buffer.
			if (x >= 2 && x < 62 && y >= 2 && y < 38)
				for (int[][] ring : RINGS) for (int[] d : ring) lit[x + d[0] + (y + d[1]) * 64] = true;
		}
		int glowing = 0;
		for (int i = 0; i < host.pixelCount; i++) {
			// The low 16 bits must equal the background everywhere, because starcolor 100000 adds
			// only red. The white fill shows that the frame is redrawn from the background.
			assertEquals(i & 0xFFFF, host.pixels[i] & 0xFFFF);
			if (lit[i]) { assertTrue(host.pixels[i] >> 16 > 0); glowing++; }
			else assertEquals(i & 0xFFFF, host.pixels[i]);
		}
		assertTrue(glowing > 0);
	}

	@Test
	void trailsHalveEachChannelWithoutBleed() {
		morphmenu host = host(new morphmenu(), W, W, 0, "starmode=trails");
		for (int i = 0; i < host.pixelCount; i++) host.pixels[i] = i % 2 == 0 ? 0x01FF01 : 0xFFFFFF;
		start(host).animate();
		// The halving is per channel. 0x01FF01 becomes 0x007F00, whereas shifting the whole word
		// would give 0x00FF80, with the low bit of green spilling into blue.
		for (int i = 0; i < host.pixelCount; i++) assertEquals(i % 2 == 0 ? 0x007F00 : 0x7F7F7F, host.pixels[i]);
	}

	@Test
	void fireMovesUpAndDiesByChannelAndBlackTakesBackColor() {
		// Pinning rand at 0.5 makes the fire frame deterministic.
		morphmenu host = host(new morphmenu() { float rand() { return 0.5f; } }, W, W, 0x000055, "starmode=fire");
		Arrays.fill(host.pixels, 0x405060);
		host.pixels[5 + 3 * W] = 0x0F1E2D; // dies to black this frame
		start(host).animate();
		for (int y = 0; y < W - 2; y++)
			for (int x = 0; x < W; x++)
				assertEquals(x == 5 && y == 2 ? 0x000055 : 0x313233, host.pixels[x + y * W], x + "," + y);
		for (int x = 0; x < W; x++) assertEquals(0, host.pixels[x + (W - 1) * W]);
	}

	@Test
	void blurSoftensTheFrameOnlyWhenAsked() {
		for (String blur : new String[] {"yes", "no"}) {
			morphmenu host = host(new morphmenu(), W, W, 0, "blur=" + blur);
			host.backgroundPixels[10 + 10 * W] = 0xFFFFFF;
			start(host).animate();
			if (blur.equals("yes")) {
				// A lone white pixel gives 0x85 at the centre, 0x10 beside it and 0x1F above it,
				// so the spread is not the same in both directions.
				assertEquals(0x858585, host.pixels[10 + 10 * W]);
				assertEquals(0x101010, host.pixels[11 + 10 * W]);
				assertEquals(0x1F1F1F, host.pixels[10 + 9 * W]);
			} else assertArrayEquals(host.backgroundPixels, host.pixels);
		}
	}

	@Test
	void fadeAddsBackColorSaturatingPerChannel() {
		for (String fade : new String[] {"yes", "no"}) {
			morphmenu host = host(new morphmenu(), W, W, 0x102030, "fade=" + fade);
			mmgalaxy galaxy = start(host);
			galaxy.animate();
			host.pixels[0] = 0xF0F0F0;
			host.pixels[1] = 0xF00000;
			galaxy.animate2();
			if (fade.equals("yes")) {
				assertEquals(0xFFFFFF, host.pixels[0] & 0xFFFFFF);
				// Channels saturate at 0xFF: F0+10 caps red, while green and blue take 20 and 30.
				// The untouched pixel 0x102030 doubles to 0x204060.
				assertEquals(0xFF2030, host.pixels[1] & 0xFFFFFF);
				assertEquals(0x204060, host.pixels[2]);
			} else assertArrayEquals(new int[] {0xF0F0F0, 0xF00000, 0x102030}, Arrays.copyOf(host.pixels, 3));
		}
	}

	@Test
	void glowRingsHalveAndStopAtTheirRedLimits() {
		int[] glow = {0x402010, 0x201008, 0x100804, 0x080402};
		// A ring pixel whose red equals its limit keeps its value. One unit below the limit, the
		// ring's glow is added, and the glow halves per ring from 0x402010.
		int[] limit = {130, 141, 203, 219};
		for (int under = 0; under <= 1; under++) {
			morphmenu host = host(new morphmenu(), W, W, 0, "starcolor=402010");
			mmgalaxy galaxy = start(host);
			galaxy.numPoints = 1;
			galaxy.screenCoords = new int[] {10, 10};
			for (int r = 0; r < 4; r++) for (int[] d : RINGS[r]) host.pixels[210 + d[0] + d[1] * W] = (limit[r] - under) << 16;
			galaxy.glowStars();
			for (int r = 0; r < 4; r++)
				for (int[] d : RINGS[r])
					assertEquals(((limit[r] - under) << 16) + under * glow[r], host.pixels[210 + d[0] + d[1] * W], "ring " + r);
		}
	}

	@Test
	void starsNearTheEdgeAreSkipped() {
		morphmenu host = host(new morphmenu(), W, W, 0, "starcolor=402010");
		mmgalaxy galaxy = start(host);
		galaxy.numPoints = 6;
		// The first four stars lie one pixel from an edge and are skipped. (2,2) and (17,17) each
		// light 13 pixels, which gives 26 in total.
		galaxy.screenCoords = new int[] {1, 10, 18, 10, 10, 1, 10, 18, 2, 2, 17, 17};
		galaxy.glowStars();
		int lit = 0;
		for (int p : host.pixels) if (p != 0) lit++;
		assertEquals(26, lit);
		assertEquals(0x402010, host.pixels[2 + 2 * W]);
		assertEquals(0x402010, host.pixels[17 + 17 * W]);

		// A 3 by 3 screen has no pixel two inside every edge, so the frame stays equal to the
		// background.
		host = host(new morphmenu(), 3, 3, 0x123456, "starcolor=FFFFFF");
		galaxy = start(host);
		galaxy.animate();
		galaxy.animate2();
		assertArrayEquals(host.backgroundPixels, host.pixels);
	}

	@Test
	void starsTurnFromFrameToFrame() {
		mmgalaxy galaxy = start(host(new morphmenu(), W, W, 0));
		galaxy.animate();
		int[] first = galaxy.screenCoords.clone();
		galaxy.animate();
		// Two successive frames must project the stars to different screen positions.
		assertFalse(Arrays.equals(first, galaxy.screenCoords));
	}
}
