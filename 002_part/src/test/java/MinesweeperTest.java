/*
 * Tests the minesweeper_open sketch mostly without starting it, by setting its public fields and
 * calling mouseReleased directly. Games can be built with mines at chosen panels, clicks are
 * turned into mouse coordinates, and the last test routes the sketch's sender through a capturing
 * output module to check the notes its bar produces.
 */
import static org.junit.Assert.*;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.sound.midi.MidiMessage;
import javax.sound.midi.ShortMessage;

import jp.aldefen.cmx.amusaj.sp.MidiOutputModule;
import jp.aldefen.cmx.processing.CMXControllerTest;
import org.junit.Test;
import processing.core.PApplet;

/** Runs the sketch's own classes; needs a display (Xvfb) and, for its sound, a sound device. */
public class MinesweeperTest {
  /** A game past its first click with mines only where given, or a new game if none are. */
  static minesweeper_open game(int[]... mines) {
    minesweeper_open m = new minesweeper_open();
    m.resetButton = m.new ResetButton();
    m.isFirstClick = mines.length == 0;
    for (int[] xy : mines) {
      // As setBom does, a mine counts itself.
      m.numberPanel[xy[0]][xy[1]].isBom = true;
      m.numberPanel[xy[0]][xy[1]].number++;
    }
    m.numberPanel[0][0].setNumber();
    return m;
  }

  /** Releases the mouse button over panel (i, j). */
  static void click(minesweeper_open m, int button, int i, int j) {
    m.mouseButton = button;
    // Panels are 22 pixels apart with the first row at y 100; panel (20, 12) is pressed at (450,
    // 364).
    m.mouseX = 22 * i + 10;
    m.mouseY = 100 + 22 * j;
    m.mouseReleased();
  }

  static int count(minesweeper_open m, boolean mines) {
    int n = 0;
    for (minesweeper_open.NumberPanel[] column : m.numberPanel) {
      for (minesweeper_open.NumberPanel p : column) {
        n += (mines ? p.isBom : p.isOpen) ? 1 : 0;
      }
    }
    return n;
  }

  @Test
  public void startsCountsTimeAndClears() throws Exception {
    minesweeper_open m = new minesweeper_open();
    // Starts the real sketch and waits up to 5 seconds, 100 tries of 50 ms, for five frames.
    PApplet.runSketch(new String[]{"minesweeper_open"}, m);
    for (int i = 0; i < 100 && m.frameCount < 5; i++) {
      Thread.sleep(50);
    }
    assertEquals(880 * 620, m.width * m.height);
    assertEquals(1, m.mine1.width);
    assertEquals(0, count(m, false));
    assertEquals(99, m.flagCounter);
    assertEquals(0, m.second);

    click(m, PApplet.LEFT, 20, 12);
    for (int i = 0; i < 100 && m.second < 1; i++) {
      Thread.sleep(50);
    }
    for (int i = 0; i < 960; i++) {
      // Index i walks the 40 by 24 board row by row, column i%40 and row i/40; only non-mine
      // panels are clicked.
      if (!m.numberPanel[i % 40][i / 40].isBom) {
        click(m, PApplet.LEFT, i % 40, i / 40);
      }
    }
    for (int i = 0; i < 100 && !m.isClear; i++) {
      Thread.sleep(50);
    }
    // 960 panels less 99 mines leaves 861 to open.
    assertEquals(861, m.panelOpen);
    assertTrue(m.isClear);
    assertTrue(m.second > 0);
    m.frame.dispose();
  }

  @Test
  public void theFirstClickIsSafeThenMinesNumbersAndZeroRegion() {
    minesweeper_open m = game();
    click(m, PApplet.LEFT, 20, 12);
    assertTrue(m.isGame);
    assertEquals(99, count(m, true));
    assertEquals(count(m, false), m.panelOpen);
    for (int i = 0; i < 960; i++) {
      minesweeper_open.NumberPanel p = m.numberPanel[i % 40][i / 40];
      int near = 0;
      boolean closedNear = false;
      for (int d = 0; d < 8; d++) {
        int x = p.indexX + m.dx[d], y = p.indexY + m.dy[d];
        // Neighbours off the board are skipped, so edge and corner panels count fewer.
        if (x >= 0 && y >= 0 && x < 40 && y < 24) {
          near += m.numberPanel[x][y].isBom ? 1 : 0;
          closedNear |= !m.numberPanel[x][y].isOpen;
        }
      }
      assertEquals(p.isBom ? near + 1 : near, p.number);
      // An open panel with no mines around may have no closed neighbour, so the zero region was
      // opened in full.
      assertFalse(p.isOpen && p.number == 0 && closedNear);
    }
  }

  @Test
  public void flagsMoveTheCounterOnlyOnClosedPanels() {
    minesweeper_open m = game(new int[]{5, 5});
    click(m, PApplet.RIGHT, 5, 5);
    // Left-clicking a flagged panel must neither open it nor end the game.
    click(m, PApplet.LEFT, 5, 5);
    assertTrue(m.isGame && m.numberPanel[5][5].isFlag);
    assertEquals(98, m.flagCounter);
    click(m, PApplet.RIGHT, 5, 5);
    click(m, PApplet.LEFT, 4, 4);
    // (4, 4) is open by now, so right-clicking it must neither flag it nor move the counter.
    click(m, PApplet.RIGHT, 4, 4);
    assertFalse(m.numberPanel[5][5].isFlag || m.numberPanel[4][4].isFlag);
    assertEquals(99, m.flagCounter);
  }

  @Test
  public void chordOpensNeighboursAndAMineAmongThemEndsTheGame() {
    for (int wrong = 0; wrong < 2; wrong++) {
      minesweeper_open m = game(new int[]{1, 1}, new int[]{3, 1});
      click(m, PApplet.LEFT, 2, 1);
      click(m, PApplet.RIGHT, 1, 1);
      // Panel (2, 1) sees two mines but one flag, so clicking it opens nothing.
      click(m, PApplet.LEFT, 2, 1);
      assertFalse(m.numberPanel[2][0].isOpen);
      // With wrong == 1 the second flag goes on (2, 2), which holds no mine, so the chord opens
      // the mine at (3, 1) and the game ends.
      click(m, PApplet.RIGHT, wrong == 1 ? 2 : 3, wrong == 1 ? 2 : 1);
      click(m, PApplet.LEFT, 2, 1);
      assertEquals(wrong == 0, m.isGame);
      assertTrue(m.numberPanel[2][0].isOpen);
    }
  }

  @Test
  public void aMineEndsTheGameAndResetStartsANewOne() {
    minesweeper_open m = game(new int[]{5, 5});
    // Just above the board.
    m.mouseButton = PApplet.LEFT;
    // y 80 lies above the first row, so nothing opens.
    m.mouseY = 80;
    m.mouseReleased();
    assertEquals(0, m.panelOpen);
    click(m, PApplet.LEFT, 5, 5);
    // Once the game has ended, clicks open nothing more.
    click(m, PApplet.LEFT, 5, 6);
    assertFalse(m.isGame || m.numberPanel[5][6].isOpen);

    m.mouseX = m.resetButton.x;
    m.mouseY = m.resetButton.y;
    m.mouseReleased();
    assertTrue(m.isGame && m.isFirstClick);
    assertEquals(0, count(m, true));
    assertEquals(99, m.flagCounter);
  }

  @Test
  public void theBarPlaysFlaggedRows() throws Exception {
    minesweeper_open m = game(new int[]{0, 0});
    m.s2 = m.new sound2();
    BlockingQueue<MidiMessage> got = new java.util.concurrent.LinkedBlockingQueue<MidiMessage>();
    MidiOutputModule out = new MidiOutputModule(CMXControllerTest.receiver(got));
    m.cmx.addSPModule(out);
    m.cmx.connect(m.s, 0, out, 0);
    m.cmx.startSP();
    click(m, PApplet.RIGHT, 1, 3);
    // The flag is on (1, 3), which holds no mine; the first bar step must send one note-on, note
    // 63, and the second none within 200 ms.
    m.barMove();
    ShortMessage note = (ShortMessage)got.poll(5, TimeUnit.SECONDS);
    assertEquals(ShortMessage.NOTE_ON, note.getCommand());
    assertEquals(63, note.getData1());
    m.barMove();
    assertNull(got.poll(200, TimeUnit.MILLISECONDS));
  }
}
