/*
 * Drives a remote pointer by turning target positions into packets of four-byte move records sent
 * through the host's channel. setTarget stores a destination and clears idle; a Swing timer then
 * calls actionPerformed, which builds one packet with buildPacket or buildPacketFast, sends it
 * plus sendMove, and adopts the target as the current position. Each step-table row pairs a step
 * magnitude with a multiplier, and the builders cover each axis greedily from the largest enabled
 * step. The tables, pathSteps, fastMode and the carry and count fields are static, so all
 * instances share them and packets depend on earlier calls.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Timer;

public class RemoteMouseSender implements ActionListener
{

  protected JCs9k host;
  /**
   * Position the packets are measured from; sendInit sets it to 0,0 and actionPerformed sets it to
   * the target after each send.
   */
  int curX;
  int curY;
  /**
   * Button bits copied into the first byte of every record, with 0x8 ORed in and the result masked
   * to six bits.
   */
  byte flags;
  int spare;
  /**
   * Starts true and is cleared by sendClick.
   */
  public boolean ready;

  /**
   * Shared output buffer reused by every packet method, so each packet is sent before the next one
   * is built.
   */
  private byte[] buffer = new byte[1460];
  private static final int TABLE_SIZE = 128;
  /**
   * Tables buildPacket reads; actionPerformed assigns them before every call, choosing the slow or
   * fast set.
   */
  private static int[][] activeXTable;
  /**
   * Rows are {magnitude, multiplier}; row i starts with magnitude 127 - i, and updateTable
   * replaces the multipliers. buildPacketFast reads these directly.
   */
  private static int[][] stepXTable;

  private static final int MAX_STEPS = 128;
  private static int[][] activeYTable;
  private static int[][] stepYTable;
  private static int[][] fastXTable;
  private static int[][] fastYTable;
  private static int[][] slowXTable;
  private static int[][] slowYTable;
  /**
   * Per-step signed codes, X in column 0 and Y in column 1, rewritten by each builder call; an
   * axis needing more than 1000 steps throws ArrayIndexOutOfBoundsException.
   */
  private static int[][] pathSteps;
  /**
   * True when any step-table multiplier exceeds 1; it makes the packet header type 86 instead of
   * 85.
   */
  private static boolean hasMultiStep;
  /**
   * Static, so it also makes writeMove append a zeroed record after every move, whatever
   * buildPacket's own parameter of the same name says.
   */
  static boolean fastMode;
  Timer timer;
  int bufferSize;
  byte[] pendingBytes;
  Vector queue;
  int targetX;
  int targetY;
  int sendX;
  int sendY;
  /**
   * While true, actionPerformed returns at once; setTarget clears it and a completed send sets it
   * again.
   */
  boolean idle;
  /**
   * Sign of the last X step (1 or -1, 0 once consumed); it survives between calls, so a reversal
   * adds one unit to the first enabled row tried.
   */
  static int carryX;
  static int carryY;
  /**
   * Counts visits to enabled row 2 during non-fast scans; at 3 the row being tried loses one unit.
   */
  static int countX;
  static int countY;
  static int lastDelta;
  /**
   * Multiplier per step magnitude: entry k applies to the step-table row whose magnitude is k.
   */
  int[] baseTable;
  /**
   * Scratch space for solveTable, cleared at the start of each call.
   */
  int[] workTable;

  /**
   * Assigning the static tables here means a second sender rebuilds them for all instances; the
   * timer starts at once but does nothing until setTarget.
   */
  public RemoteMouseSender(JCs9k host)
  {
    this.bufferSize = 300;
    this.pendingBytes = new byte[this.bufferSize];
    this.queue = new Vector();

    this.curX = 0;
    this.curY = 0;
    this.flags = 0;
    this.spare = 0;
    this.ready = true;
    this.idle = true;
    this.baseTable = new int[128];
    this.workTable = new int[128];
    this.host = host;
    stepXTable = new int[128][2];
    stepYTable = new int[128][2];
    slowXTable = new int[128][2];
    slowYTable = new int[128][2];
    fastXTable = new int[128][2];
    fastYTable = new int[128][2];
    // Row 0 holds the largest magnitude, 127, and row 126 a step of 1.
    for (int i = 0; i < 128; i++) {
      stepXTable[i][0] = (127 - i);
      fastXTable[i][0] = (127 - i);
      slowXTable[i][0] = (127 - i);
    }
    for (int i = 0; i < 128; i++) {
      stepYTable[i][0] = (127 - i);
      fastYTable[i][0] = (127 - i);
      slowYTable[i][0] = (127 - i);
    }
    initBaseTable();
    // Multipliers are looked up by magnitude, so row 41, magnitude 86, gets baseTable[86] = 0 and
    // is disabled.
    for (int i = 0; i < 128; i++) {
      stepXTable[i][1] = this.baseTable[(127 - i)];
      fastXTable[i][1] = this.baseTable[(127 - i)];
      slowXTable[i][1] = this.baseTable[(127 - i)];
    }
    for (int i = 0; i < 128; i++) {
      stepYTable[i][1] = this.baseTable[(127 - i)];
      fastYTable[i][1] = this.baseTable[(127 - i)];
      slowYTable[i][1] = this.baseTable[(127 - i)];
    }
    // Fast rows still emit 127 - i as their code but advance by the magnitude set here; row 99,
    // for example, emits 28 yet moves 45.
    fastXTable[124][0] = 1;
    fastXTable[121][0] = 5;
    fastXTable[118][0] = 9;
    fastXTable[115][0] = 13;
    fastXTable[112][0] = 17;
    fastXTable[109][0] = 21;
    fastXTable[106][0] = 25;
    fastXTable[99][0] = 45;
    fastXTable[94][0] = 65;
    fastYTable[124][0] = 1;
    fastYTable[121][0] = 5;
    fastYTable[118][0] = 9;
    fastYTable[115][0] = 13;
    fastYTable[112][0] = 17;
    fastYTable[109][0] = 21;
    fastYTable[106][0] = 25;
    fastYTable[99][0] = 45;
    fastYTable[94][0] = 65;
    // Disables every fast and slow row; row 127 already has baseTable[0] = 0, so only rows
    // re-enabled below can be chosen.
    for (int i = 0; i < 127; i++) {
      fastXTable[i][1] = 0;
      fastYTable[i][1] = 0;
      slowXTable[i][1] = 0;
      slowYTable[i][1] = 0;
    }
    // fastXTable enables eight rows and fastYTable nine, row 115 being enabled for Y only.
    fastXTable[124][1] = 1;
    fastXTable[121][1] = 1;
    fastXTable[118][1] = 1;
    fastXTable[112][1] = 1;
    fastXTable[109][1] = 1;
    fastXTable[106][1] = 1;
    fastXTable[99][1] = 1;
    fastXTable[94][1] = 1;
    fastYTable[124][1] = 1;
    fastYTable[121][1] = 1;
    fastYTable[118][1] = 1;
    fastYTable[115][1] = 1;
    fastYTable[112][1] = 1;
    fastYTable[109][1] = 1;
    fastYTable[106][1] = 1;
    fastYTable[99][1] = 1;
    fastYTable[94][1] = 1;
    slowXTable[125][0] = 1;
    slowXTable[124][0] = 2;
    slowXTable[121][0] = 6;
    slowXTable[118][0] = 10;
    slowXTable[115][0] = 14;
    slowXTable[109][0] = 28;
    slowXTable[103][0] = 53;
    slowXTable[95][0] = 137;
    slowYTable[125][0] = 1;
    slowYTable[124][0] = 2;
    slowYTable[121][0] = 6;
    slowYTable[118][0] = 10;
    slowYTable[115][0] = 14;
    slowYTable[109][0] = 28;
    slowYTable[103][0] = 53;
    slowYTable[95][0] = 137;
    // Six slow rows are enabled per axis; rows 103 and 95 get magnitudes but keep multiplier 0, so
    // the scans skip them.
    slowXTable[125][1] = 1;
    slowXTable[124][1] = 1;
    slowXTable[121][1] = 1;
    slowXTable[118][1] = 1;
    slowXTable[115][1] = 1;
    slowXTable[109][1] = 1;
    slowYTable[125][1] = 1;
    slowYTable[124][1] = 1;
    slowYTable[121][1] = 1;
    slowYTable[118][1] = 1;
    slowYTable[115][1] = 1;
    slowYTable[109][1] = 1;

    hasMultiStep = false;
    // javax.swing.Timer calls actionPerformed on the event dispatch thread every 20 ms until
    // stopTimer.
    this.timer = new Timer(20, this);
    this.timer.start();
  }

  /**
   * Fast mode slows the timer to 100 ms and, through the static flag, changes how actionPerformed
   * splits a move and how writeMove pads records.
   */
  void setFastMode(boolean fast) {
    fastMode = fast;
    if (fast)
      this.timer.setDelay(100);
    else
      this.timer.setDelay(20);
  }

  void stopTimer() {
    this.timer.stop();
  }

  public void send(byte[] buffer, int length) { this.host.comm.getChannel().send(buffer, 0, length); }

  public void sendIfEnabled(byte[] buffer, int length)
  {
    // When the registry flag is false, packets are built but dropped, while curX and curY still
    // advance.
    if (aten.Setting.SettingsRegistry.enabled)
      send(buffer, length);
  }

  /**
   * Returns false and leaves every table unchanged when solveTable rejects the totals; on success
   * only the step tables change, not the fast or slow ones.
   */
  public boolean updateTable(int xArg, int yArg)
  {
    // Resetting first means a failed solve leaves baseTable at its defaults, because solveTable
    // writes result only on success.
    initBaseTable();
    int result = solveTable(xArg, yArg, this.baseTable);

    if (result == 0) {
      return false;
    }

    hasMultiStep = false;
    for (int i = 0; i < 128; i++) {
      if (this.baseTable[(127 - i)] > 1) {
        hasMultiStep = true;
      }
      stepXTable[i][1] = this.baseTable[(127 - i)];
    }
    for (int i = 0; i < 128; i++) {
      stepYTable[i][1] = this.baseTable[(127 - i)];
    }
    return true;
  }

  /**
   * Writes thirteen identical four-byte records, 52 bytes in all, then zeroes the tracked
   * position.
   */
  public void sendInit(byte buttonState) {
    this.buffer[0] = 24;
    this.buffer[1] = -127;
    this.buffer[2] = 127;
    this.buffer[3] = 0;

    this.buffer[4] = 24;
    this.buffer[5] = -127;
    this.buffer[6] = 127;
    this.buffer[7] = 0;

    this.buffer[8] = 24;
    this.buffer[9] = -127;
    this.buffer[10] = 127;
    this.buffer[11] = 0;
    this.buffer[12] = 24;
    this.buffer[13] = -127;
    this.buffer[14] = 127;
    this.buffer[15] = 0;
    this.buffer[16] = 24;
    this.buffer[17] = -127;
    this.buffer[18] = 127;
    this.buffer[19] = 0;
    this.buffer[20] = 24;
    this.buffer[21] = -127;
    this.buffer[22] = 127;
    this.buffer[23] = 0;
    this.buffer[24] = 24;
    this.buffer[25] = -127;
    this.buffer[26] = 127;
    this.buffer[27] = 0;
    this.buffer[28] = 24;
    this.buffer[29] = -127;
    this.buffer[30] = 127;
    this.buffer[31] = 0;
    this.buffer[32] = 24;
    this.buffer[33] = -127;
    this.buffer[34] = 127;
    this.buffer[35] = 0;
    this.buffer[36] = 24;
    this.buffer[37] = -127;
    this.buffer[38] = 127;
    this.buffer[39] = 0;
    this.buffer[40] = 24;
    this.buffer[41] = -127;
    this.buffer[42] = 127;
    this.buffer[43] = 0;
    this.buffer[44] = 24;
    this.buffer[45] = -127;
    this.buffer[46] = 127;
    this.buffer[47] = 0;
    this.buffer[48] = 24;
    this.buffer[49] = -127;
    this.buffer[50] = 127;
    this.buffer[51] = 0;
    sendIfEnabled(this.buffer, 52);

    // Later packets measure their steps from curX and curY, so both restart at 0 after this
    // sequence.
    this.curX = 0;
    this.curY = 0;
  }

  /**
   * ready is cleared first; the sendInit sequence goes out before the shared buffer is refilled
   * with eight more records, 32 bytes.
   */
  public void sendClick() {
    this.ready = false;
    sendInit((byte)0);

    this.buffer[0] = 40;
    this.buffer[1] = 3;
    this.buffer[2] = -4;
    this.buffer[3] = 0;
    this.buffer[4] = 40;
    this.buffer[5] = 3;
    this.buffer[6] = -4;
    this.buffer[7] = 0;
    this.buffer[8] = 40;
    this.buffer[9] = 5;
    this.buffer[10] = -6;
    this.buffer[11] = 0;
    this.buffer[12] = 40;
    this.buffer[13] = 5;
    this.buffer[14] = -6;
    this.buffer[15] = 0;
    this.buffer[16] = 40;
    this.buffer[17] = 7;
    this.buffer[18] = -8;
    this.buffer[19] = 0;
    this.buffer[20] = 40;
    this.buffer[21] = 7;
    this.buffer[22] = -8;
    this.buffer[23] = 0;
    this.buffer[24] = 40;
    this.buffer[25] = 16;
    this.buffer[26] = -32;
    this.buffer[27] = 0;
    this.buffer[28] = 8;
    this.buffer[29] = 64;
    this.buffer[30] = 0;
    this.buffer[31] = 0;
    sendIfEnabled(this.buffer, 32);

    this.host.mainWindow.toolPanel.setStatusText("Click remote mouse");
  }

  /**
   * A separate four-byte packet of type 86 whose other three bytes come from
   * VideoStreamDecoder.writeHeaderFields, using the sx and sy passed to setTarget.
   */
  public void sendMove(int x, int y) {
    byte[] packet = new byte[4];
    packet[0] = 86;
    VideoStreamDecoder.writeHeaderFields(packet, 1, x, y);
    sendIfEnabled(packet, 4);
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    // Nothing is sent until setTarget supplies a new in-bounds destination.
    if (this.idle) {
      return;
    }

    int length;
    if (fastMode)
    {
      // The shared diagonal part goes first: from (0,0) to (10,4), i = 4 moves to (4,4) with the
      // slow tables, then the fast tables cover the remaining (6,0).
      int i = Math.min(Math.abs(this.curX - this.targetX), Math.abs(this.curY - this.targetY));
      if (i > 0) {
        int newX;
        if (this.curX < this.targetX)
          newX = this.curX + i;
        else {
          newX = this.curX - i;
        }
        int newY;
        if (this.curY < this.targetY)
          newY = this.curY + i;
        else {
          newY = this.curY - i;
        }
        activeXTable = slowXTable;
        activeYTable = slowYTable;
        // Passing false enables row-2 counting and writeMove's combined records, although the
        // static fastMode still makes writeMove pad each one.
        length = buildPacket(this.buffer, this.flags, this.curX, this.curY, 0, newX, newY, 0, false);
        sendIfEnabled(this.buffer, length);
        this.curX = newX;
        this.curY = newY;
      }

      activeXTable = fastXTable;
      activeYTable = fastYTable;
      // Passing true resets the counters and emits all X records, then all Y records, through
      // writeMoveFlagged.
      length = buildPacket(this.buffer, this.flags, this.curX, this.curY, 0, this.targetX, this.targetY, 0, true);
    }
    else {
      activeXTable = stepXTable;
      activeYTable = stepYTable;
      // Normal mode uses the step tables, which updateTable may have tuned.
      length = buildPacketFast(this.buffer, this.flags, this.curX, this.curY, 0, this.targetX, this.targetY, 0);
    }
    if (length < 0) {
      return;
    }
    sendIfEnabled(this.buffer, length);
    // The move packet follows the step packet, and the target becomes the new position even when a
    // greedy walk stopped short of it.
    sendMove(this.sendX, this.sendY);
    this.curX = this.targetX;
    this.curY = this.targetY;
    this.idle = true;
  }

  public void setTarget(int x, int y, int sx, int sy)
  {
    // Points outside [0, width) by [0, height) of host.viewSize are ignored, leaving any pending
    // target in place.
    if ((x >= 0) && (x < this.host.viewSize.width) && (y >= 0) && (y < this.host.viewSize.height))
    {
      this.targetX = x;
      this.targetY = y;
      this.sendX = sx;
      this.sendY = sy;
      this.idle = false;
    }
  }

  public void sendReleaseAll()
  {
    // One record with zero deltas, so only the flag byte carries information.
    byte b = (byte)((this.flags | 0x8) & 0x3F);
    this.buffer[0] = b;
    this.buffer[1] = 0;
    this.buffer[2] = 0;
    this.buffer[3] = 0;
    sendIfEnabled(this.buffer, 4);
  }

  /**
   * Only the sign of delta is sent, giving 1, 15 or 0 in the last byte; the magnitude is dropped.
   */
  public void sendWheel(int delta)
  {
    this.buffer[0] = 8;
    this.buffer[1] = 0;
    this.buffer[2] = 0;

    if (delta == 0)
      this.buffer[3] = 0;
    if (delta > 0)
      this.buffer[3] = 1;
    if (delta < 0)
      this.buffer[3] = 15;
    sendIfEnabled(this.buffer, 4);
  }

  /**
   * Walks X and then Y greedily through the active tables into pathSteps, pads the shorter axis
   * with zeros and serialises the pairs; returns the 4-byte header plus 4 or 8 bytes per record.
   */
  public static int buildPacket(byte[] outBuf, byte flags, int startX, int startY, int startExtra, int endX, int endY, int endExtra, boolean fastMode)
  {
    int stepCount = 0;
    int curX = startX;

    // In fast mode the row-2 counters restart on every call; otherwise they carry over between
    // calls.
    if (fastMode) {
      countX = 0;
      countY = 0;
    }

    if (endX > startX) {
      while (curX < endX) {
        int i;
        // Scans from the largest magnitude down, skipping rows with multiplier 0, and takes the
        // first that does not overshoot endX.
        for (i = 0; i < 128; i++)
        {
          if (activeXTable[i][1] != 0) {
            int multi = activeXTable[i][0];

            if (!fastMode) {
              if (i == 2)
                countX += 1;
            }
            // countX can only reach 3 through the row-2 increments above, which run only outside
            // fast mode.
            if (countX == 3) {
              multi--;
              countX = 0;
            }
            // The bonus unit is applied to the first enabled row examined and then consumed,
            // whether or not that row fits.
            if (carryX < 0) {
              multi++;
              carryX = 0;
            }
            if (curX + multi * activeXTable[i][1] <= endX) {
              // The recorded code is 127 - i, not the row's magnitude; these are equal for the
              // step tables but differ for the fast and slow tables.
              pathSteps[(stepCount++)][0] = (127 - i);
              curX += multi * activeXTable[i][1];
              break;
            }
          }

        }

        // If no enabled row fits, i reaches 128 and the walk stops short of endX instead of
        // looping forever.
        carryX = 1;
        if (i == 128)
          break;
      }
    }
    else
    {
      while (curX > endX) {
        int i;
        for (i = 0; i < 128; i++) {
          if (activeXTable[i][1] != 0) {
            int multi = activeXTable[i][0];

            if (!fastMode) {
              if (i == 2)
                countX += 1;
            }
            if (countX == 3) {
              multi--;
              countX = 0;
            }
            if (carryX > 0) {
              multi++;
              carryX = 0;
            }
            if (curX - multi * activeXTable[i][1] >= endX) {
              pathSteps[(stepCount++)][0] = (-(127 - i));
              curX -= multi * activeXTable[i][1];
              break;
            }
          }

        }

        carryX = -1;
        if (i == 128)
          break;
      }
    }
    int stepYCount = 0;
    int curY = startY;

    if (endY > startY) {
      while (curY < endY) {
        int i;
        for (i = 0; i < 128; i++)
        {
          if (activeYTable[i][1] != 0) {
            int multi = activeYTable[i][0];

            if (!fastMode) {
              if (i == 2)
                countY += 1;
            }
            if (countY == 3) {
              multi--;
              countY = 0;
            }
            if (carryY < 0) {
              multi++;
              carryY = 0;
            }
            if (curY + multi * activeYTable[i][1] <= endY) {
              // Y codes carry the opposite sign to X: a step that increases Y is stored negative.
              pathSteps[(stepYCount++)][1] = (-(127 - i));
              curY += multi * activeYTable[i][1];
              break;
            }
          }

        }

        carryY = 1;
        if (i == 128)
          break;
      }
    }
    else
    {
      // Unlike the other three walks, the decreasing-Y walk does no row-2 counting.
      while (curY > endY) {
        int i;
        for (i = 0; i < 128; i++)
        {
          if (activeYTable[i][1] != 0) {
            int multi = activeYTable[i][0];

            if (carryY > 0) {
              multi++;
              carryY = 0;
            }
            if (curY - multi * activeYTable[i][1] >= endY) {
              pathSteps[(stepYCount++)][1] = (127 - i);
              curY -= multi * activeYTable[i][1];
              break;
            }
          }

        }

        carryY = -1;
        if (i == 128)
          break;
      }
    }
    // Zero-pads the shorter column so that every row below stepCount2 holds both an X and a Y
    // code.
    int stepCount2;
    if (stepCount > stepYCount) {
      for (int i = stepYCount; i < stepCount; i++) {
        pathSteps[i][1] = 0;
      }
      stepCount2 = stepCount;
    } else {
      for (int i = stepCount; i < stepYCount; i++) {
        pathSteps[i][0] = 0;
      }
      stepCount2 = stepYCount;
    }

    // Header: packet type, then the 12-bit target X and Y packed into three bytes.
    if (hasMultiStep) {
      outBuf[0] = 86;
    }
    else {
      outBuf[0] = 85;
    }
    // With endX = 0x123 and endY = 0x456 the bytes are 0x23, 0x61 and 0x45; bits above the low 12
    // of each coordinate are dropped.
    outBuf[1] = (byte)(endX & 0xFF);
    outBuf[2] = (byte)(endX >> 8 & 0xF | endY << 4 & 0xF0);
    outBuf[3] = (byte)(endY >> 4 & 0xFF);

    int offset = 4;
    byte markerFlags = 0;

    if (!fastMode)
    {
      for (int i = 0; i < stepCount2; i++) {
        // Each step pair becomes one combined record, eight bytes when the static fastMode adds a
        // padding record.
        offset += writeMove(outBuf, offset, flags, pathSteps[i][0], pathSteps[i][1], markerFlags);
      }
    } else {
      // Padding zeros are skipped here, and writeMoveFlagged follows each record with a zeroed
      // one.
      for (int i = 0; i < stepCount2; i++) {
        if (pathSteps[i][0] != 0)
          offset += writeMoveFlagged(outBuf, offset, flags, pathSteps[i][0], markerFlags, true);
      }
      for (int i = 0; i < stepCount2; i++) {
        if (pathSteps[i][1] != 0)
          offset += writeMoveFlagged(outBuf, offset, flags, pathSteps[i][1], markerFlags, false);
      }
    }
    return offset;
  }

  /**
   * Same layout as buildPacket, but it reads the step tables directly, records each row's
   * magnitude itself and uses no carry or count state.
   */
  public static int buildPacketFast(byte[] outBuf, byte flags, int startX, int startY, int startExtra, int endX, int endY, int endExtra)
  {
    int stepCount = 0;
    int curX = startX;

    if (endX > startX) {
      while (curX < endX) {
        // Row 126 has magnitude 1 and multiplier baseTable[1], which initBaseTable and solveTable
        // both set to 1, so a gap of at least 1 always fits and each walk ends exactly on its
        // target.
        for (int i = 0; i < 128; i++) {
          if ((stepXTable[i][1] != 0) && 
            (curX + stepXTable[i][0] * stepXTable[i][1] <= endX)) {
            pathSteps[(stepCount++)][0] = stepXTable[i][0];
            curX += stepXTable[i][0] * stepXTable[i][1];
            break;
          }
        }

      }

    }
    else
    {
      while (curX > endX) {
        for (int i = 0; i < 128; i++) {
          if ((stepXTable[i][1] != 0) && 
            (curX - stepXTable[i][0] * stepXTable[i][1] >= endX)) {
            pathSteps[(stepCount++)][0] = (-stepXTable[i][0]);
            curX -= stepXTable[i][0] * stepXTable[i][1];
            break;
          }
        }

      }

    }

    int stepYCount = 0;
    int curY = startY;

    if (endY > startY) {
      while (curY < endY) {
        for (int i = 0; i < 128; i++) {
          if ((stepYTable[i][1] != 0) && 
            (curY + stepYTable[i][0] * stepYTable[i][1] <= endY)) {
            pathSteps[(stepYCount++)][1] = (-stepYTable[i][0]);
            curY += stepYTable[i][0] * stepYTable[i][1];
            break;
          }
        }

      }

    }
    else
    {
      while (curY > endY) {
        for (int i = 0; i < 128; i++) {
          if ((stepYTable[i][1] != 0) && 
            (curY - stepYTable[i][0] * stepYTable[i][1] >= endY)) {
            pathSteps[(stepYCount++)][1] = stepYTable[i][0];
            curY -= stepYTable[i][0] * stepYTable[i][1];
            break;
          }

        }

      }

    }

    int stepCount2;
    if (stepCount > stepYCount) {
      for (int i = stepYCount; i < stepCount; i++) {
        pathSteps[i][1] = 0;
      }
      stepCount2 = stepCount;
    } else {
      for (int i = stepCount; i < stepYCount; i++) {
        pathSteps[i][0] = 0;
      }
      stepCount2 = stepYCount;
    }

    if (hasMultiStep) {
      outBuf[0] = 86;
    }
    else {
      outBuf[0] = 85;
    }
    outBuf[1] = (byte)(endX & 0xFF);
    outBuf[2] = (byte)(endX >> 8 & 0xF | endY << 4 & 0xF0);
    outBuf[3] = (byte)(endY >> 4 & 0xFF);

    byte markerFlags = 0;

    for (int i = 0; i < stepCount2; i++) {
      // Offsets assume four bytes per record, which holds because actionPerformed calls this only
      // while the static fastMode is false.
      writeMove(outBuf, i * 4 + 4, flags, pathSteps[i][0], pathSteps[i][1], markerFlags);
    }
    return stepCount2 * 4 + 4;
  }

  /**
   * Returns 4, or 8 when the static fastMode appends a zero-delta record; for example flags 1,
   * deltaX -3 and deltaY 5 give first byte (1|8)|0x10 = 0x19 and delta byte 0xFD.
   */
  public static int writeMove(byte[] buf, int offset, byte flags, int deltaX, int deltaY, int marker)
  {
    byte modifiedFlags = (byte)((flags | 0x8) & 0x3F);

    if (deltaY < 0) {
      modifiedFlags = (byte)(modifiedFlags | 0x20);
    }
    if (deltaX < 0) {
      modifiedFlags = (byte)(modifiedFlags | 0x10);
    }

    int bytesWritten = 0;

    buf[offset] = modifiedFlags;
    buf[(offset + 1)] = (byte)deltaX;
    buf[(offset + 2)] = (byte)deltaY;
    buf[(offset + 3)] = (byte)marker;
    bytesWritten += 4;

    if (fastMode) {
      buf[(offset + bytesWritten)] = (byte)((flags | 0x8) & 0x3F);
      buf[(offset + 1 + bytesWritten)] = 0;
      buf[(offset + 2 + bytesWritten)] = 0;
      buf[(offset + 3 + bytesWritten)] = 0;
      bytesWritten += 4;
    }
    return bytesWritten;
  }

  /**
   * Writes one single-axis record with the other delta byte zero, then a zero-delta record, so it
   * always returns 8; when xOnly is false, deltaX is used as the Y delta.
   */
  public static int writeMoveFlagged(byte[] buf, int offset, byte flags, int deltaX, int marker, boolean xOnly)
  {
    int bytesWritten = 0;

    if (xOnly)
    {
      byte modifiedFlags = (byte)((flags | 0x8) & 0x3F);

      if (deltaX < 0) {
        modifiedFlags = (byte)(modifiedFlags | 0x10);
      }
      buf[offset] = modifiedFlags;
      buf[(offset + 1)] = (byte)deltaX;
      buf[(offset + 2)] = 0;
      buf[(offset + 3)] = (byte)marker;
      bytesWritten += 4;
    } else {
      int deltaY = deltaX;
      byte modifiedFlags = (byte)((flags | 0x8) & 0x3F);
      if (deltaY < 0) {
        modifiedFlags = (byte)(modifiedFlags | 0x20);
      }
      buf[(offset + bytesWritten)] = modifiedFlags;
      buf[(offset + 1 + bytesWritten)] = 0;
      buf[(offset + 2 + bytesWritten)] = (byte)deltaY;
      buf[(offset + 3 + bytesWritten)] = (byte)marker;
      bytesWritten += 4;
    }

    buf[(offset + bytesWritten)] = (byte)((flags | 0x8) & 0x3F);
    buf[(offset + 1 + bytesWritten)] = 0;
    buf[(offset + 2 + bytesWritten)] = 0;
    buf[(offset + 3 + bytesWritten)] = 0;
    bytesWritten += 4;

    // Keeps the raw value passed, whichever axis it was for.
    lastDelta = deltaX;
    return bytesWritten;
  }

  /**
   * Gives every magnitude from 1 to 127 multiplier 1, except 86, and gives magnitude 0 multiplier
   * 0.
   */
  void initBaseTable()
  {
    this.baseTable[0] = 0;
    this.baseTable[1] = 1;
    this.baseTable[2] = 1;
    this.baseTable[3] = 1;
    this.baseTable[4] = 1;
    for (int i = 5; i < 128; i++) {
      this.baseTable[i] = 1;
    }
    this.baseTable[86] = 0;
  }

  /**
   * Counts doublings of step that stay below remaining, two units per doubling, capped at
   * maxUnits; tolerance stops it earlier. findRun(300, 64, 16, 0) doubles to 128 and 256 and
   * returns 4, while findRun(100, 64, 16, 0) returns 1.
   */
  int findRun(int remaining, int step, int maxUnits, int tolerance)
  {
    int units = 0;

    // If one doubling already reaches remaining, the result is 1 when step alone is below it and 0
    // otherwise, and a 0 makes solveTable fail.
    if (step << 1 >= remaining) {
      if (step < remaining) {
        units = 1;
      }
      return units;
    }

    while (step << 1 < remaining) {
      step <<= 1;

      // Once two more units would pass the cap, the result is exactly maxUnits.
      if (units + 2 > maxUnits) {
        units = maxUnits;
        break;
      }

      if (step + tolerance > remaining) {
        if (units == 0) {
          units = 1;
        }
        break;
      }

      units += 2;
    }

    return units;
  }

  /**
   * Caps table[child] at table[parent], so the chain in solveTable keeps counts from growing
   * toward smaller steps.
   */
  void clampMin(int parent, int child, int[] table)
  {
    if (table[child] > table[parent])
      table[child] = table[parent];
  }

  /**
   * Entries strictly between parent and child take their shared value when both ends are equal and
   * 0 otherwise; with [16] = [32] = 2, entries 17 to 31 become 2.
   */
  void fillGap(int parent, int child, int[] table)
  {
    int val = 0;

    if (table[parent] == table[child]) {
      val = table[parent];
    }

    int startK = parent + 1;
    int endK = child - 1;
    for (int k = startK; k <= endK; k++)
      table[k] = val;
  }

  /**
   * Returns 1 after copying a full multiplier table into result, or 0 with result untouched if any
   * findRun yields 0. X fills magnitudes 64, 16, 7, 5 and 3 and Y fills 32, 8, 6 and 4, each run
   * capped by the previous count.
   */
  int solveTable(int xTotal, int yTotal, int[] result)
  {
    for (int i = 0; i < 128; i++) {
      this.workTable[i] = 0;
    }

    // Magnitudes 1 and 2 always keep multiplier 1.
    this.workTable[1] = 1;
    this.workTable[2] = 1;

    int remaining = xTotal;
    int bigRemaining = findRun(remaining, 64, 16, 0);
    if (bigRemaining == 0) {
      return 0;
    }
    this.workTable[64] = bigRemaining;
    remaining -= 64 * bigRemaining;

    int xMedium = findRun(remaining, 16, bigRemaining, 0);
    if (xMedium == 0) {
      return 0;
    }
    this.workTable[16] = xMedium;
    remaining -= 16 * xMedium;

    // Halves the leftover and rounds up, so 13 becomes 7, before magnitude 7 is fitted with
    // tolerance 8.
    int adjusted = (remaining >> 1) + (remaining & 0x1);
    int xMedS = findRun(adjusted, 7, xMedium, 8);
    if (xMedS == 0) {
      return 0;
    }
    this.workTable[7] = xMedS;
    adjusted -= 7 * xMedS;

    int xSmallA = findRun(adjusted, 5, xMedS, 0);
    if (xSmallA == 0) {
      return 0;
    }
    this.workTable[5] = xSmallA;

    // Magnitude 3 gets 2 when more than 6 remains after the 5-runs, and 1 otherwise.
    if (adjusted - 5 * xSmallA > 6)
      this.workTable[3] = 2;
    else
      this.workTable[3] = 1;

    remaining = yTotal;
    // The Y run for magnitude 32 is capped by the X count for 64.
    bigRemaining = findRun(remaining, 32, this.workTable[64], 0);
    if (bigRemaining == 0) {
      return 0;
    }
    this.workTable[32] = bigRemaining;
    remaining -= 32 * bigRemaining;
    remaining = (remaining >> 1) + (remaining & 0x1);

    xMedium = findRun(remaining, 8, bigRemaining, 10);
    if (xMedium == 0) {
      return 0;
    }
    this.workTable[8] = xMedium;
    remaining -= 8 * xMedium;

    int xMedT = findRun(remaining, 6, xMedium, 0);
    if (xMedT == 0) {
      return 0;
    }
    this.workTable[6] = xMedT;

    if (remaining - 6 * xMedT > 8)
      this.workTable[4] = 2;
    else {
      this.workTable[4] = 1;
    }

    // Runs from the top down so that a lowered count propagates all the way to magnitude 3.
    clampMin(64, 32, this.workTable);
    clampMin(32, 16, this.workTable);
    clampMin(16, 8, this.workTable);
    clampMin(8, 7, this.workTable);
    clampMin(7, 6, this.workTable);
    clampMin(6, 5, this.workTable);
    clampMin(5, 4, this.workTable);
    clampMin(4, 3, this.workTable);

    // Because both ends are then equal, fillGap gives magnitudes 65 to 126 the count of 64.
    this.workTable[127] = this.workTable[64];

    fillGap(64, 127, this.workTable);
    fillGap(32, 64, this.workTable);
    fillGap(16, 32, this.workTable);
    fillGap(8, 16, this.workTable);

    for (int i = 0; i < 128; i++) {
      result[i] = this.workTable[i];
    }

    result[86] = 0;
    return 1;
  }

  static
  {
    // Allocated once and shared by every builder call on every instance.
    pathSteps = new int[1000][2];

    fastMode = false;
  }
}
