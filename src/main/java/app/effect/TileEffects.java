/*
 * Draws covers over game cells and makes level-dependent bitmap effects. One fill paint is shared
 * by all the shape routines, which switch its color between edge and tile, along with a stroke
 * width fixed at construction. drawShape picks a cover by the CellState mode and skips the parts
 * the state marks as set. regionOf maps a point in a cell to the same part indices those routines
 * use. Static tables are indexed by level or remaining count, and static scratch arrays are shared
 * by all instances.
 */
package app.effect;

import app.advert.AppHost;
import app.advert.ColorName;
import app.graphics.Bitmap2;
import app.graphics.Canvas2;
import app.graphics.PaintStyle;
import app.graphics.PointHandler;
import app.graphics.Renderer;

import java.util.Random;

public class TileEffects {
  /**
   * Scratch arrays shared by all instances: the first two are sized once to the largest tile
   * count, 225, and rowCache to the bitmap width.
   */
  private static int[] tileOrder, permutationPool, rowCache;

  /**
   * In every table below, only indices 1 to 4 are meaningful; index 0 holds -1.
   */
  private static final int[] sizeTable = new int[] {-1, 80, 40, 16, 4};

  private static final double[] scaleFactors = new double[] {
    -1, 0.6, 0.82, 0.94, 0.995
  };

  private static final double[] scaleRatios = new double[] {
    -1.0, 0.4, 0.7, 0.95, 1.2
  };

  private static final double[] marginRatios = new double[] {
    -1.0, 0.75, 0.5, 0.3, 0.1
  };

  /**
   * Modulus for per-channel noise in applyNoise; a larger key allows larger offsets in either
   * direction.
   */
  private static final int[] noiseKeys = new int[] {-1, 77, 250, 567, 1835};

  /**
   * Each count is a perfect square (2x2 up to 15x15), which drawShuffledTiles needs to lay out a
   * square grid.
   */
  private static final int[] tileCounts = new int[] {-1, 4, 9, 25, 225};

  private Canvas2 paint = AppHost.instance.createPaint();
  /**
   * Random border thickness from 0 to 5, chosen once per instance; borders straddle edges by half
   * of it, strokeWidth / 2.
   */
  int strokeWidth;

  public TileEffects() {
    paint.setColor(ColorName.TILE);
    paint.setPaintStyle(PaintStyle.FILL);
    strokeWidth = (int) (Math.random() * 6);
  }

  // shuffle an array using an iterative algorithm; where possible no entry
  // stays at its own index or directly follows its predecessor

  private static void permute(int[] array, int size, int salt) {
    int seed, num, j, count = 0, retries = 0;
    int p[];

    // The seed depends only on salt and size, so a given pair always produces the same order.
    seed = (salt + size) * 899809363 + 452930459;

    if (permutationPool == null)
      permutationPool = new int[tileCounts[tileCounts.length - 1]];

    p = permutationPool;

    for (int i = 0; i < size; ++i)
      p[i] = i;

    while (size > 1) {
      // Math.abs keeps the index non-negative once the seed overflows to a negative value; j picks
      // one of the entries still in the pool.
      num = p[j = Math.abs(seed % size)];

      // An entry is accepted only if it differs from its own position and from the previous entry
      // plus one, or once more than ten picks in a row have been rejected.
      if (retries > 10 || num != count && (count == 0 || num != array[count - 1] + 1)) {
        array[count++] = num;

        // Shifting later entries down removes the picked one, so the pool stays packed in its
        // first size slots.
        for (; j < size - 1; ++j)
          p[j] = p[j + 1];

        --size;
        retries = 0;
      } else
        ++retries;

      seed = seed * 899809363 + 452930459;
    }

    // The loop stops with one entry left, which fills the last slot; array must hold at least size
    // entries, and size 1 just yields 0.
    array[count] = p[0];
  }

  private Rect2 computeBounds(int w, int h) {
    // The center rectangle is 30% of each dimension and centered; e.g. w = h = 100 gives x 35, y
    // 35, width 30, height 30.
    int bw = (int) Math.round(w * 0.3);
    int bh = (int) Math.round(h * 0.3);
    int x = (w - bw) / 2;
    int y = (h - bh) / 2;

    return new Rect2(x, y, bw, bh);
  }

  private int computeMidY(int w, int h) {
    Rect2 r = computeBounds(w, h);
    // Equals the center rectangle's bottom edge, since floor((h - bh) / 2) + bh = floor((h + bh) /
    // 2); with h 100 that is 65.
    return (r.height + h) / 2;
  }

  private Bitmap2 loadImage(String name, Object placeholder, int size) {
    // A file name takes precedence over the object; null is returned only when both are null.
    if (name != null)
      return AppHost.instance.loadImageFile(name, size, size);

    if (placeholder != null)
      return AppHost.instance.loadImageFromObject(placeholder, size, size);

    return null;
  }

  public static boolean isRadialMode(int mode) {
    // Modes 3 and 4 count here but not as strict, because their covers change with the remaining
    // count rather than per part.
    return mode == 2
      || mode == 3
      || mode == 4
      || mode == 9
      || mode == 10;
  }

  public static boolean isStrictMode(int mode) {
    // These are the modes whose drawing checks four per-part flags, and CellState allocates its
    // four flags only for them.
    return mode == 2 || mode == 9 || mode == 10;
  }

  // draw the center square and the regions around it.

  private void drawFrame(Renderer renderer, CellState state, int x, int y, int w, int h) {
    int outerX, innerY, borderWidth, outerW, outerH,
      centerW = w / 2, midY = 0;
    int poly[] = new int[6];
    int polyY[] = new int[6];
    PointHandler pf;
    Rect2 inner;

    // Shared geometry: inner is the center square, midY its bottom edge, and borderWidth half a
    // stroke, so each outline straddles its edge.
    inner = computeBounds(w, h);
    midY = computeMidY(w, h);
    borderWidth = strokeWidth / 2;

    if (!state.isSet(0)) {
      /* draw inner square */

      outerX = inner.x - borderWidth;
      innerY = inner.y - borderWidth;
      outerW = inner.width + strokeWidth;
      outerH = inner.height + strokeWidth;

      // Edge color fills the outline grown by half a stroke per side, then tile color fills it
      // shrunk by the same amount, leaving a border about one stroke wide.
      paint.setColor(ColorName.EDGE);
      renderer.drawRect(x + outerX, y + innerY, outerW, outerH, paint);

      outerX = inner.x + borderWidth;
      innerY = inner.y + borderWidth;
      outerW = inner.width - strokeWidth;
      outerH = inner.height - strokeWidth;
      paint.setColor(ColorName.TILE);
      renderer.drawRect(x + outerX, y + innerY, outerW, outerH, paint);
    }

    // Parts 1 and 2 use one L-shaped hexagon running from the cell's top corner around the center
    // square's upper corner down to midY; part 2 mirrors x across the cell width.
    for (int i = 1; i <= 2; ++i)
      if (!state.isSet(i)) {
        /* draw the top left region, mirrored for the top right one */

        poly[0] = 0;
        poly[1] = centerW + borderWidth;
        poly[2] = poly[1];
        poly[3] = inner.x + borderWidth;
        poly[4] = poly[3];
        poly[5] = 0;
        polyY[0] = 0;
        polyY[1] = 0;
        polyY[2] = inner.y + borderWidth;
        polyY[3] = polyY[2];
        polyY[4] = midY + borderWidth;
        polyY[5] = polyY[4];

        for (int j = 0; j < poly.length; ++j) {
          // Mirroring must happen before x is added, because w - poly[j] only works on
          // cell-relative values.
          if (i == 2)
            poly[j] = w - poly[j];

          poly[j] += x;
          polyY[j] += y;
        }

        pf = AppHost.instance.createPolygon(poly, polyY);

        paint.setColor(ColorName.EDGE);
        renderer.forEachPoint(pf, paint);

        // The tile polygon is inset by a full stroke at the cell edges and by half a stroke on the
        // sides facing the center, so the edge fill shows as a border.
        poly[0] = strokeWidth;
        poly[1] = centerW - borderWidth;
        poly[2] = poly[1];
        poly[3] = inner.x - borderWidth;
        poly[4] = poly[3];
        poly[5] = strokeWidth;
        polyY[0] = strokeWidth;
        polyY[1] = strokeWidth;
        polyY[2] = inner.y - borderWidth;
        polyY[3] = polyY[2];
        polyY[4] = midY - borderWidth;
        polyY[5] = polyY[4];

        for (int j = 0; j < poly.length; ++j) {
          if (i == 2)
            poly[j] = w - poly[j];

          poly[j] += x;
          polyY[j] += y;
        }

        pf = AppHost.instance.createPolygon(poly, polyY);

        paint.setColor(ColorName.TILE);
        renderer.forEachPoint(pf, paint);
      }

    if (!state.isSet(3)) {
      /* draw the bottom region, carving out the center square */

      poly = new int[8];
      polyY = new int[8];
      // Part 3, the strip from midY to the cell bottom, needs eight vertices; unlike above, x and
      // y are added directly, so these coordinates are absolute.
      poly[0] = x;
      poly[1] = x + inner.x - borderWidth;
      poly[2] = poly[1];
      poly[3] = x + inner.x + inner.width + borderWidth;
      poly[4] = poly[3];
      poly[5] = x + w;
      poly[6] = poly[5];
      poly[7] = x;
      polyY[0] = y + midY - borderWidth;
      polyY[1] = polyY[0];
      polyY[2] = y + inner.y + inner.height - borderWidth;
      polyY[3] = polyY[2];
      polyY[4] = polyY[0];
      polyY[5] = polyY[0];
      polyY[6] = y + h;
      polyY[7] = polyY[6];
      pf = AppHost.instance.createPolygon(poly, polyY);

      paint.setColor(ColorName.EDGE);
      renderer.forEachPoint(pf, paint);

      poly[0] = x + strokeWidth;
      poly[1] = x + inner.x + borderWidth;
      poly[2] = poly[1];
      poly[3] = x + inner.x + inner.width - borderWidth;
      poly[4] = poly[3];
      poly[5] = x + w - strokeWidth;
      poly[6] = poly[5];
      poly[7] = poly[0];
      polyY[0] = y + midY + borderWidth;
      polyY[1] = polyY[0];
      polyY[2] = y + inner.y + inner.height + borderWidth;
      polyY[3] = polyY[2];
      polyY[4] = polyY[0];
      polyY[5] = polyY[0];
      polyY[6] = y + h - strokeWidth;
      polyY[7] = polyY[6];
      pf = AppHost.instance.createPolygon(poly, polyY);

      paint.setColor(ColorName.TILE);
      renderer.forEachPoint(pf, paint);
    }
  }

  // draw the cover of a cell according to its mode

  public void drawShape(
    Renderer renderer, CellState state, int x, int y, int w, int h
  ) {
    int x0, y0, width, height,
      numSplits, extraSplits, needed, sizes[],
      depth = 0;

    // Mode 3 draws an n by n grid of squares with n = 7 - remaining: remaining 4 gives 3x3 and
    // remaining 1 gives 6x6. Modes other than 2, 3, 4, 9 and 10 draw nothing.
    if (state.getMode() == 3) {
      numSplits = 7 - state.getRemaining();
      sizes = new int[numSplits];
      x0 = x;
      y0 = y;
      // scaleFactors sets the share of w covered by squares; the rest is split into needed = n - 1
      // gaps of extraSplits pixels each.
      width = (int) (w * scaleFactors[state.getRemaining()]);
      width /= numSplits;
      needed = 6 - state.getRemaining();
      extraSplits = (w - width * numSplits) / needed;
      // depth is the leftover after the squares and whole gaps, handed out one pixel each to the
      // first squares. For remaining 4 and w 100: squares of 33, gap 0, depth 1, sizes 34, 33, 33.
      // Rows reuse these sizes, so heights also come from w.
      depth = (w - (width + extraSplits) * needed) - width;

      for (; depth >= numSplits; depth -= numSplits)
        width += 1;

      for (int j = 0; j < numSplits; ++j)
        sizes[j] = j < depth ? width + 1
          : width;

      // The clip keeps squares inside the cell and is paired with renderer.end() after drawing.
      renderer.clipRect(x, y, w, h);

      for (int i = 0; i < numSplits; ++i) {
        for (int j = 0; j < numSplits; ++j) {
          renderer.drawRect(x0, y0, sizes[j], sizes[i], paint);
          x0 = x0 + sizes[j] + extraSplits;
        }

        x0 = x;
        y0 = y0 + sizes[i] + extraSplits;
      }

      renderer.end();
    } else if (state.getMode() == 4) {
      // Mode 4 draws one centered rectangle scaled by scaleRatios: remaining 1 gives 0.4 of the
      // cell, so w 100 yields width 40 at x + 30, while remaining 4 gives 1.2, which the clip
      // trims.
      width = (int) (w * scaleRatios[state.getRemaining()]);
      height = (int) (h * scaleRatios[state.getRemaining()]);
      x0 = x + (w - width) / 2;
      y0 = y + (h - height) / 2;

      renderer.clipRect(x, y, w, h);
      renderer.drawRectF(x0, y0, width, height, paint);
      renderer.end();
    } else if (state.getMode() == 2)
      drawGrid(renderer, state, x, y, w, h);
    else if (state.getMode() == 9)
      drawDiagonals(renderer, state, x, y, w, h);
    else if (state.getMode() == 10)
      drawFrame(renderer, state, x, y, w, h);
  }

  // draw the bitmap cut into tiles placed in shuffled order

  public void drawShuffledTiles(
    Renderer renderer, Bitmap2 bitmap, int x, int y, int level
  ) {
    int[] perm;
    int x0, x1, y0, y1, nRow, nCol, dwidth, dheight,
      nTotal, dx, dy, dw, dh, width, height;

    // level 1 to 4 selects 4, 9, 25 or 225 tiles; perm must fit within the 225-entry tileOrder.
    nTotal = tileCounts[level];

    if (tileOrder == null)
      tileOrder = new int[tileCounts[tileCounts.length - 1]];

    perm = tileOrder;

    // The fixed salt makes the shuffle the same for a given level on every call.
    permute(perm, nTotal, 35312);

    // The square root is exact because every tileCounts entry is a perfect square.
    nRow = nCol = (int) Math.sqrt(nTotal);

    dwidth = bitmap.getWidth() / nCol;
    dheight = bitmap.getHeight() / nRow;

    // The last column and row take the remainder pixels so the whole bitmap is covered; e.g. width
    // 100 over 3 columns gives 33, 33, 34.
    dw = dwidth + bitmap.getWidth() % nCol;
    dh = dheight + bitmap.getHeight() % nRow;

    for (int i = 0; i < nTotal; ++i) {
      // Tile i goes to grid cell i and shows source cell perm[i]; nRow equals nCol, so using
      // either in % and / gives the same result.
      x0 = perm[i] % nRow;
      y0 = perm[i] / nCol;
      x1 = i % nRow;
      y1 = i / nCol;
      width = dwidth;
      height = dheight;
      dx = x + x1 * width;
      dy = y + y1 * height;

      if (x1 == nCol - 1)
        width = dw;
      if (y1 == nRow - 1)
        height = dh;

      renderer.drawSprite(
        bitmap, dx, dy, width, height,
        x0 * dwidth, y0 * dheight,
        width, height
      );
    }
  }

  public void drawCentered(
    Renderer renderer, CellState state,
    int x, int y, int w, int h
  ) {
    int wx, wy, x1, y1;

    // Draws nothing itself: the renderer is left clipped to a centered rectangle scaled by
    // marginRatios. Remaining 2 with w 100 gives a 50-wide clip starting at x + 25.
    wx = (int) (w * marginRatios[state.getRemaining()]);
    wy = (int) (h * marginRatios[state.getRemaining()]);
    x1 = x + (w - wx) / 2;
    y1 = y + (h - wy) / 2;

    renderer.clipRect(x1, y1, wx, wy);
  }

  private void drawGrid(
    Renderer renderer, CellState state,
    int x, int y, int w, int h
  ) {
    int dw, dh, ix, iy, mx, my, x1, y1, x2, y2;
    int p = 0;

    // Quadrants are half the cell rounded up, so odd sizes overlap by a pixel at the center; e.g.
    // w 101 gives dw 51.
    dw = (int) Math.ceil(w / 2.0);
    dh = (int) Math.ceil(h / 2.0);
    mx = strokeWidth / 2;
    my = strokeWidth / 2;
    // Each edge rectangle reaches half a stroke past the midline, and the tile fill of this size
    // sits about one stroke in from each of its sides.
    ix = dw - strokeWidth * 2 + mx;
    iy = dh - strokeWidth * 2 + my;

    for (int i = 0; i < 2; ++i)
      for (int j = 0; j < 2; ++j) {
        if (!state.isSet(p)) {
          /* The drawing order is top left, top right, bottom left,
           * and bottom right. */

          paint.setColor(ColorName.EDGE);
          x1 = x + dw * j;
          y1 = y + dh * i;

          renderer.drawRect(
            x1 + (j == 0 ? 0 : -mx), y1 + (i == 0 ? 0 : -my),
            dw + mx, dh + my, paint
          );

          paint.setColor(ColorName.TILE);
          x2 = j == 0 ? strokeWidth : mx;
          y2 = i == 0 ? strokeWidth : my;

          renderer.drawRect(
            x1 + x2, y1 + y2,
            ix, iy, paint
          );
        }

        // p counts parts in row-major order, matching regionOf's column + 2 * row for mode 2.
        ++p;
      }
  }

  // draw four triangles, one per side, meeting in the center

  private void drawDiagonals(
    Renderer renderer, CellState state,
    int x, int y, int w, int h
  ) {
    Point2 l, t, r, b, s;
    Point2 from, to;
    PointHandler p0;
    int edge, edgeShort, tip, mid, dx, dy, cx, cy, ix, iy;
    int xExt[] = new int[3], yExt[] = new int[3];

    // l holds the top-left corner, t top-right, r bottom-right and b bottom-left; s is the cell
    // center.
    s = new Point2(x + w / 2, y + h / 2);
    l = new Point2(x, y);
    t = new Point2(x + w, y);
    r = new Point2(x + w, y + h);
    b = new Point2(x, y + h);

    renderer.clipRect(x, y, w, h);

    /* The edge is found by dividing the stroke width by the tangent
     * of a 22.5 degree angle, like x = (int) Math.round(width / 0.414). */

    edge = (int) Math.round(strokeWidth / 0.414);
    // For stroke 5: edge 12, edgeShort 10, tip 3, and mid 7 halved to 3.
    edgeShort = (int) Math.round(edge * 0.8);
    tip = Math.round(edge / 4);
    mid = (int) Math.round(strokeWidth / 0.7);
    mid = Math.round(mid / 2);

    for (int i = 0; i < 4; ++i) {
      if (state.isSet(i))
        continue;

      // Each case gives a side's two corners, dx/dy to stretch the outer triangle's base past
      // them, cx/cy to move its apex beyond the center away from that side, and ix/iy to inset the
      // inner triangle.
      switch (i) {
        case 0:
          from = l;
          to = t;
          dx = tip;
          dy = 0;
          cx = 0;
          cy = mid;
          ix = edgeShort;
          iy = strokeWidth;
          break;
        case 1:
          from = t;
          to = r;
          dx = 0;
          dy = tip;
          cx = -mid;
          cy = 0;
          ix = -strokeWidth;
          iy = edgeShort;
          break;
        case 2:
          from = r;
          to = b;
          dx = -tip;
          dy = 0;
          cx = 0;
          cy = -mid;
          ix = -edgeShort;
          iy = -strokeWidth;
          break;
        default:
          from = b;
          to = l;
          dx = 0;
          dy = -tip;
          cx = mid;
          cy = 0;
          ix = strokeWidth;
          iy = -edgeShort;
          break;
      }

      // outer triangle, drawn as the border

      xExt[0] = from.x - dx;
      yExt[0] = from.y - dy;
      xExt[1] = s.x + cx;
      yExt[1] = s.y + cy;
      xExt[2] = to.x + dx;
      yExt[2] = to.y + dy;

      p0 = AppHost.instance.createPolygon(xExt, yExt);

      paint.setColor(ColorName.EDGE);
      renderer.forEachPoint(p0, paint);

      // inner triangle, inset by the border

      xExt[0] = from.x + ix;
      yExt[0] = from.y + iy;
      xExt[1] = s.x - cx;
      yExt[1] = s.y - cy;
      // Even sides mirror only the x inset and odd sides only the y inset, so both base points
      // move inward along the side and off it.
      xExt[2] = to.x + (i % 2 == 0 ? -ix : ix);
      yExt[2] = to.y + (i % 2 != 0 ? -iy : iy);

      p0 = AppHost.instance.createPolygon(xExt, yExt);

      paint.setColor(ColorName.TILE);
      renderer.forEachPoint(p0, paint);
    }

    renderer.end();
  }

  public Bitmap2 loadScaledImage(
    Bitmap2 cachedBitmap, String resource, Object object, int level
  ) {
    // Loads a square image whose side comes from sizeTable: level 1 gives 80 and level 4 gives 4.
    return loadImage(resource, object, sizeTable[level]);
  }

  public Bitmap2 applyNoise(Bitmap2 bitmap, int noiseLevel) {
    Bitmap2 newBitmap;
    int j = 0, r, g, b, argb, mask, rgb[], pixels[], t;
    final int width, height, noiseKey;
    Random random;

    width = bitmap.getWidth();
    height = bitmap.getHeight();
    noiseKey = noiseKeys[noiseLevel];
    newBitmap = AppHost.instance.createImage(width, height);

    if (rowCache == null || rowCache.length != width)
      rowCache = new int[width];

    bitmap.clear();
    newBitmap.drawTo(bitmap, false);

    // Both pixel arrays are row-major, and j holds the offset of the current row.
    rgb = bitmap.getPixels();
    pixels = newBitmap.getPixels();
    mask = 0xff;
    random = new Random();
    t = 1;

    for (int y = 0; y < height; ++y) {
      for (int x = 0; x < width; ++x) {
        argb = rgb[x + j];
        r = (argb >> 16) & 0xff;
        g = (argb >> 8) & 0xff;
        b = argb & 0xff;

        // Precedence makes this x + (y % 19) == 0, which is true only at x 0 on rows 0, 19, 38 and
        // so on, where t is reseeded at random.
        if (x + y % 19 == 0)
          t = random.nextInt(899809363);

        // Each channel gets its own offset from t, reduced modulo noiseKey so it lies strictly
        // between -noiseKey and noiseKey, then clamped to 0..255; at level 1 the shift is at most
        // 76.
        r += (t * 452930459) % noiseKey;
        if (r < 0) r = 0;
        if (r > mask) r = mask;

        g += (t * 899809363) % noiseKey;
        if (g < 0) g = 0;
        if (g > mask) g = mask;

        b += (t * 235345235) % noiseKey;
        if (b < 0) b = 0;
        if (b > mask) b = mask;
        // t is advanced after every pixel with overflowing int arithmetic, so offsets vary along
        // the row.
        t += t * 167435512 + 923403987;

        // -16777216 is 0xFF000000, so every output pixel is fully opaque and the source alpha is
        // dropped.
        pixels[x + j] = -16777216 + (r << 16) + (g << 8) + b;
      }

      j += width;
    }

    bitmap.update();
    newBitmap.update();
    return newBitmap;
  }

  public int regionOf(int mode, int x, int y, int w, int h) {
    int region;
    Rect2 r;

    // Mode 2 returns column + 2 * row; e.g. (70, 20) in a 100x100 cell is 1.
    if (mode == 2) {
      region = x < (w / 2) ? 0 : 1;
      region += 2 * (y < (h / 2) ? 0 : 1);
      return region;
    }

    // Mode 9 compares the point with the lines x = y and x = h - y, using h for both axes: top
    // gives 0, right 1, bottom 2, left 3.
    if (mode == 9) {
      if (x >= y)
        if (x <= h - y) return 0; else return 1;
      else if (x >= h - y)
        return 2;
      else return 3;
    }

    // Mode 10 returns 0 inside the center square and 3 below midY; otherwise the left half gives 1
    // and the right half 2.
    if (mode == 10) {
      r = computeBounds(w, h);

      if (r.contains(x, y)) return 0;
      else if (y > computeMidY(w, h)) return 3;
      else if (y > r.y + r.height)
        if (x <= r.x) return 1;
        else if (x >= r.x + r.width) return 2;
        else return 3;
      else if (x <= (w / 2)) return 1;
      else return 2;
    }

    // Other modes treat the whole cell as region 0.
    return 0;
  }
}
