/*
 * Drives a Chemicals applet inside an AWT frame by sending it mouse and key events, and paints it
 * into an off-screen image to check what it draws. Each test gets a fresh applet, put into the
 * deltaD view and waited on until its picture is one uniform colour. The helpers then poll
 * snapshots until a predicate holds, and fail after 30 seconds. The 576 by 432 picture is read as
 * 144-pixel tiles. Many checks look only at the first tile, which the click test shows is repeated
 * in every other tile.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/* Runs the applet as its host does and reads what it paints. */
public class ChemicalsTest {

  /**
   * 576 = 4 × 144 and 432 = 3 × 144, so the picture splits into twelve whole tiles.
   */
  private static final int WIDTH = 576, HEIGHT = 432, TILE = 144;
  private static final int BLANK = Color.BLUE.getRGB(); /* not in the applet's palette */
  private static final int BLACK = Color.BLACK.getRGB(); /* the image before the first frame */

  private Frame frame;
  private Chemicals applet;

  @Before
  public void startApplet() throws Exception {
    frame = new Frame();
    applet = new Chemicals();
    frame.add(applet);
    applet.init();
    frame.pack();
    frame.setVisible(true);
    key('a');
    key('\n'); /* the view is static and outlives an applet: start from deltaD */
    applet.start();
    waitFor(ChemicalsTest::equilibrium);
  }

  @After
  public void stopApplet() throws Exception {
    // Read before stop, so the thread can still be joined whatever stop does to the field.
    Thread anim = applet.animThread;
    applet.stop();
    if (anim != null) anim.join(10000);
    frame.dispose();
  }

  @Test
  public void startShowsTheEquilibriumInEveryTile() {
    assertTrue(equilibrium(snap()));
  }

  @Test
  public void clickGrowsAPatternAtThatPointInEveryTile() {
    BufferedImage p = grow(200, 180); /* (56, 36) in each tile */
    // far is half a tile from the seed on both axes, at (128, 108), and serves as the background
    // colour.
    int far = p.getRGB(56 + 72, 36 + 72);
    // Every pixel of the first tile that differs from far must lie within 19 pixels of the seed on
    // each axis.
    for (int y = 0; y < TILE; y++)
      for (int x = 0; x < TILE; x++)
        if (p.getRGB(x, y) != far)
          assertTrue(x + "," + y, Math.abs(x - 56) < 20 && Math.abs(y - 36) < 20);
    // Each of the twelve tiles must match the first tile pixel for pixel.
    int[] first = p.getRGB(0, 0, TILE, TILE, null, 0, TILE);
    for (int y = 0; y < HEIGHT; y += TILE)
      for (int x = 0; x < WIDTH; x += TILE)
        assertArrayEquals(first, p.getRGB(x, y, TILE, TILE, null, 0, TILE));
  }

  @Test
  public void dragSeedsTheWholeLine() {
    mouse(MouseEvent.MOUSE_PRESSED, 10, 20); /* shallow */
    mouse(MouseEvent.MOUSE_DRAGGED, 130, 60);
    mouse(MouseEvent.MOUSE_RELEASED, 130, 60);
    mouse(MouseEvent.MOUSE_PRESSED, 20, 10); /* steep */
    mouse(MouseEvent.MOUSE_DRAGGED, 60, 130);
    mouse(MouseEvent.MOUSE_RELEASED, 60, 130);
    // From x 10 to x -20 the stroke wraps past 0, so (130, 100) lies on it; -20 becomes 124 in the
    // tile, where the brightest point is expected: 100 * 144 + 124.
    mouse(MouseEvent.MOUSE_PRESSED, 10, 100); /* past the left edge, then held still */
    mouse(MouseEvent.MOUSE_DRAGGED, -20, 100);
    mouse(MouseEvent.MOUSE_DRAGGED, -20, 100);
    key('a');
    // Lit midpoints (70, 40) and (40, 70) show the stroke between the press and the drag point was
    // seeded, not only its ends.
    waitFor(img -> lit(img, 70, 40) && lit(img, 40, 70)
        && lit(img, 130, 100) && brightest(img) == 100 * TILE + TILE - 20);
    // The release comes after the wait, so the button is still held while the picture is checked.
    mouse(MouseEvent.MOUSE_RELEASED, -20, 100);
  }

  @Test
  public void enterTogglesBetweenDeltaDAndChemA() {
    key('a');
    key('\n'); /* from the seeds view back to deltaD */
    assertFalse(showsChemA());
    key('\n');
    assertTrue(showsChemA());
    key('\n');
    assertFalse(showsChemA());
  }

  @Test
  public void aShowsTheSeedsAndAnUnboundKeyChangesNothing() throws Exception {
    grow(200, 180);
    key('a');
    // Exactly two colours appear in the first tile.
    BufferedImage seeds = waitFor(img -> colours(img) == 2);
    // 36 * 144 + 56 = 5240, the click point.
    assertEquals(36 * TILE + 56, brightest(seeds));
    key('x');
    // Half a second lets many polls' worth of frames pass, and the picture must stay the same.
    Thread.sleep(500);
    assertArrayEquals(pixels(seeds), pixels(snap()));
  }

  @Test
  public void spaceResetsTheFieldAndTheSeeds() {
    grow(200, 180);
    key(' ');
    waitFor(ChemicalsTest::equilibrium);
    // If the reset had kept the old seed, the spot (56, 36) would be lit.
    assertFalse(lit(grow(100, 100), 56, 36)); /* a new seed grows alone */
  }

  @Test
  public void stopEndsTheAnimation() throws Exception {
    grow(200, 180);
    Thread anim = applet.animThread;
    applet.stop();
    anim.join(10000);
    assertFalse(anim.isAlive());
    BufferedImage p = snap();
    Thread.sleep(500);
    assertArrayEquals(pixels(p), pixels(snap()));
  }

  @Test
  public void seedAtACornerSpreadsAcrossTheTorus() {
    int half = TILE / 2;
    for (int corner : new int[] {0, TILE - 1}) { /* each side of each wrap */
      key(' ');
      waitFor(ChemicalsTest::equilibrium);
      click(corner, corner);
      // For corner 0, across is 143, the far edge; for corner 143 it is 0.
      int across = TILE - 1 - corner;
      // Waits until growth shows at the far end of the corner's row and of its column.
      BufferedImage p = waitFor(img -> img.getRGB(across, corner) != img.getRGB(half, half)
          && img.getRGB(corner, across) != img.getRGB(half, half));
      /* not the long way round: halfway along the edges nothing has arrived */
      assertEquals(p.getRGB(half, half), p.getRGB(half, corner));
      assertEquals(p.getRGB(half, half), p.getRGB(corner, half));
    }
  }

  /* A reset puts chemA at equilibrium at once, but the next frame still
     shows deltaD as the step before the reset left it. */
  private boolean showsChemA() {
    waitFor(ChemicalsTest::equilibrium);
    click(100, 100);
    // The click point (100, 100) must become the brightest point.
    assertEquals(100 * TILE + 100, brightest(waitFor(img -> colours(img) >= 2))); /* chemA rises there */
    int[] before;
    // Holding the applet's monitor keeps any applet code that synchronizes on it from running
    // between the reset key and this snapshot.
    synchronized (applet) {
      key(' ');
      before = pixels(snap());
    }
    // A uniform first changed frame therefore means chemA is on screen, and a patterned one means
    // deltaD.
    return equilibrium(waitFor(img -> !Arrays.equals(pixels(img), before)));
  }

  private BufferedImage snap() {
    BufferedImage img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
    Graphics g = img.getGraphics();
    g.setColor(new Color(BLANK));
    // Pixels the applet leaves unpainted stay BLANK, and equilibrium rejects them.
    g.fillRect(0, 0, WIDTH, HEIGHT);
    applet.paint(g);
    g.dispose();
    return img;
  }

  /* seeds at (x, y) and waits until a pattern has grown */
  private BufferedImage grow(int x, int y) {
    click(x, y);
    return waitFor(img -> colours(img) >= 3);
  }

  private BufferedImage waitFor(Predicate<BufferedImage> expected) {
    // Polls every 2 ms and returns the first snapshot that matches; a timeout fails the test, and
    // an interrupt becomes an AssertionError.
    long end = System.currentTimeMillis() + 30000;
    while (true) {
      BufferedImage img = snap();
      if (expected.test(img)) return img;
      assertTrue("picture not seen in time", System.currentTimeMillis() < end);
      try { Thread.sleep(2); } catch (InterruptedException e) { throw new AssertionError(e); }
    }
  }

  private static boolean equilibrium(BufferedImage img) {
    int[] all = pixels(img);
    // One colour over the whole picture, and that colour is neither BLANK nor the black of an
    // image before the first frame.
    return all[0] != BLANK && all[0] != BLACK && Arrays.stream(all).allMatch(c -> c == all[0]);
  }

  private static int colours(BufferedImage img) {
    Set<Integer> seen = new HashSet<>();
    // Only the first tile is counted: 1 colour at equilibrium, 2 in the seeds view after one
    // click, and 3 or more once a pattern has grown.
    for (int c : img.getRGB(0, 0, TILE, TILE, null, 0, TILE)) seen.add(c);
    return seen.size();
  }

  /* y * TILE + x of the brightest point in the first tile */
  private static int brightest(BufferedImage img) {
    int brightest = -1, at = -1;
    for (int i = 0; i < TILE * TILE; i++) {
      int green = (img.getRGB(i % TILE, i / TILE) >> 8) & 255; /* the palette's green rises evenly */
      // Strict > keeps the first of equal maxima in row-major order; i % TILE is x and i / TILE is
      // y.
      if (green > brightest) { brightest = green; at = i; }
    }
    return at;
  }

  /* near (x, y) something differs from the far corner of the tile */
  private static boolean lit(BufferedImage img, int x, int y) {
    // (x, y) must be at least one pixel inside the image, since getRGB throws outside it; the
    // reference point is (134, 134).
    for (int dy = -1; dy <= 1; dy++)
      for (int dx = -1; dx <= 1; dx++)
        if (img.getRGB(x + dx, y + dy) != img.getRGB(TILE - 10, TILE - 10)) return true;
    return false;
  }

  private static int[] pixels(BufferedImage img) {
    // All 576 × 432 = 248832 pixels, in row-major order.
    return img.getRGB(0, 0, WIDTH, HEIGHT, null, 0, WIDTH);
  }

  private void click(int x, int y) {
    mouse(MouseEvent.MOUSE_PRESSED, x, y);
    mouse(MouseEvent.MOUSE_RELEASED, x, y);
  }

  private void mouse(int id, int x, int y) {
    // Sent straight to the applet through dispatchEvent, not through the system event queue, as a
    // left-button event with click count 1.
    applet.dispatchEvent(new MouseEvent(applet, id, System.currentTimeMillis(),
        InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
  }

  private void key(char c) {
    // Enter maps to VK_ENTER directly. Only a KEY_PRESSED event is sent, with no typed or released
    // event.
    int code = c == '\n' ? KeyEvent.VK_ENTER : KeyEvent.getExtendedKeyCodeForChar(c);
    applet.dispatchEvent(new KeyEvent(applet, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, c));
  }
}
