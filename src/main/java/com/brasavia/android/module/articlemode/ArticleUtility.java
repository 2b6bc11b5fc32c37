/*
 * Turns one stored article record into integer rectangles in the scaled page space. The record is
 * split on "@" into a ";"-separated list of comma boxes and a comma list of page dimensions. The
 * dimensions give a scale (field 4 over 72, floored to two decimals) and one zoom factor per axis,
 * and each box's coordinates are shifted and multiplied by these. Row 0 of the result holds a
 * page-wide pair of offsets, and row i+1 holds the rectangle for box i.
 */
package com.brasavia.android.module.articlemode;

import com.telsavio.gridview.library.utilities.StringUtils;

public class ArticleUtility {
    /**
     * Returns null when the input is null or has no "@" part after the boxes. Otherwise it returns
     * BoxesStrSplit.length + 1 rows of four ints. If the dimension list has 18 or fewer entries,
     * the array is still returned, but every row stays all zeros because the scaling block is
     * skipped.
     */
    static int[][] getBoxToExtractBitmapFromPdf(String dbArticleInfo) {
        int[][] result = null;
        if (dbArticleInfo != null) {
            String dbSplit[] = dbArticleInfo.split("@");
            if (dbSplit.length > 1) {
                String boxesStr = dbSplit[0];
                String BoxesStrSplit[] = boxesStr
                        .split(";");
                String dimensionStrSplit[] = dbSplit[1].split(",");
                int imgDimension[] = StringUtils.convertStringArrayToIntArray(dimensionStrSplit);
                double percentile, zoomX, zoomY;
                // One extra row is reserved at index 0 for the overall column offsets, so box i
                // lands at row i+1.
                int[][] intImgExCoord = new int[BoxesStrSplit.length + 1][4];
                int lbboxL, lbboxR, lbboxT, lbboxB;
                // At least 19 values are needed because fields 15 to 18 are read below.
                if (imgDimension != null && imgDimension.length > 18) {
                    lbboxL = imgDimension[15];
                    lbboxT = imgDimension[16];
                    lbboxR = imgDimension[17];
                    lbboxB = imgDimension[18];

                    // These totals are subtracted from every box's left and top: field 5 plus
                    // fields 11 and 7 for X, and field 5 plus fields 12 and 8 for Y.
                    int totXoff = imgDimension[5] + imgDimension[11]
                            + imgDimension[7];
                    int totYoff = imgDimension[5] + imgDimension[12]
                            + imgDimension[8];
                    int imgWidth = imgDimension[0];
                    int imgHeight = imgDimension[1];

                    int offX = imgDimension[2];
                    int offY = imgDimension[3];

                    // imgDimension[4] / 72.0 keeps the fraction before the floor. For example,
                    // 150 gives about 2.083, then 208, then 2.08.
                    percentile = (double) (Math.floor(imgDimension[4]
                            / 72.0 * 100)) / 100;

                    // The lbbox values on both sides are added to the base offsets, so the zoom
                    // divides the scaled page size by the widened span. Example: width 600 at
                    // percentile 2.08, with offX 1000 and lbboxL and lbboxR of 10 each, gives
                    // zoomX = 1248 / 1020 ≈ 1.2235.
                    offX += (lbboxL + lbboxR);
                    offY += (lbboxT + lbboxB);
                    zoomX = ((double) Math.floor(imgWidth * percentile))
                            / offX;
                    zoomY = ((double) Math.floor(imgHeight * percentile))
                            / offY;
                    // This is the scaled width minus the scaled lbbox sum. With the numbers above
                    // it is 1248 - floor(20 × 1.2235) = 1248 - 24 = 1224.
                    int imgColOffX = (int) Math.floor(imgWidth * percentile)
                            - (int) (Math.floor((lbboxL + lbboxR) * zoomX));
                    int imgColOffY = (int) Math.floor(imgHeight * percentile)
                            - (int) (Math.floor((lbboxT + lbboxB) * zoomY));
                    intImgExCoord[0] = new int[]{0, imgColOffX, 0, imgColOffY};


                    for (int coIndex = 0; coIndex < BoxesStrSplit.length; coIndex++) {

                        // Each box needs at least five comma fields. Field 1 feeds the left edge
                        // and field 2 the top. Fields 3 and 4 are added to dimension fields 13 and
                        // 14 to give tmpX and tmpY.
                        int[] convertedIntegerArray = StringUtils.convertStringArrayToIntArray(BoxesStrSplit[coIndex].split(","));
                        int tmpX, tmpY, tmpleft, tmptop;

                        if (convertedIntegerArray.length > 4) {
                            tmpX = convertedIntegerArray[3] + imgDimension[13];
                            tmpY = convertedIntegerArray[4] + imgDimension[14];
                            // Left and top are shifted by lbboxL or lbboxT minus the total offset,
                            // then scaled; the scaled lbboxL and lbboxT are taken off again just
                            // below.
                            int exLeft = (((int) Math
                                    .floor((convertedIntegerArray[1] + lbboxL
                                            - totXoff) * zoomX)));
                            int exTop = (((int) Math
                                    .floor((convertedIntegerArray[2] + lbboxT
                                            - totYoff) * zoomY)));
                            double exRight = Math.floor(tmpX * zoomX);
                            double exBottom = Math.floor(tmpY * zoomY);
                            exLeft = exLeft - (int) (Math.floor(lbboxL * zoomX));
                            exTop = exTop - (int) (Math.floor(lbboxT * zoomY));
                            tmpleft = convertedIntegerArray[1] + lbboxL - totXoff;
                            // A negative shifted left clamps the left edge to 0 and shrinks the
                            // right edge by the overhang. Example: tmpleft -30, tmpX 200 and zoomX
                            // 1.2 give exRight = floor(170 × 1.2) = 204 instead of 240.
                            if (tmpleft < 0) {
                                exRight = (((int) Math.floor((tmpX + tmpleft)
                                        * zoomX)));
                                exLeft = 0;
                            }
                            tmptop = convertedIntegerArray[2] + lbboxT - totYoff;
                            // Same clamping on the vertical axis, using tmptop and tmpY.
                            if (tmptop < 0) {
                                exBottom = (((int) Math.floor((tmpY + tmptop)
                                        * zoomY)));
                                exTop = 0;
                            }
                            intImgExCoord[coIndex + 1] = new int[]{exLeft, exTop, (int) exRight, (int) exBottom};
                        } else {
                            // Boxes with fewer than five fields get an all-zero row, so row
                            // indices stay aligned with the box list.
                            intImgExCoord[coIndex + 1] = new int[]{0, 0, 0, 0};
                        }
                    }
                }
                result = intImgExCoord;
            }
        }
        return result;
    }
}
