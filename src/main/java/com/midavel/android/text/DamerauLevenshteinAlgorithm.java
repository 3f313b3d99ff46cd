/*
 * Fills a dynamic-programming table row by row over source. Each cell takes the cheapest of
 * replace, insert, delete or a transposition that jumps back to the last matching characters in
 * earlier rows and columns. Besides the table, the only state is a map of each character's last
 * source row and the current row's last matching column. Both are updated after their cell is
 * used, so a swap always refers to strictly earlier positions. Costs are fixed at construction,
 * and distance keeps no state between calls.
 */
package com.midavel.android.text;

import java.util.HashMap;
import java.util.Map;

/**
 * Damerau–Levenshtein edit distance (deletions, insertions, replacements and swaps of adjacent
 * characters, with characters allowed to be edited again after a swap), each operation weighted by
 * its own cost. Computed with the Lowrance–Wagner algorithm, which needs
 * 2 * swapCost >= insertCost + deleteCost.
 */
public class DamerauLevenshteinAlgorithm {
    private final int deleteCost;
    private final int insertCost;
    private final int replaceCost;
    private final int swapCost;

    public DamerauLevenshteinAlgorithm(int deleteCost, int insertCost, int replaceCost, int swapCost) {
        // Rejects costs for which the swap shortcut below would undercount. With all costs 1, 2 *
        // 1 >= 1 + 1 holds, while swapCost 0 with the other costs at 1 throws.
        if (2 * swapCost < insertCost + deleteCost) {
            throw new IllegalArgumentException("unsupported costs: 2 * swapCost < insertCost + deleteCost");
        }
        this.deleteCost = deleteCost;
        this.insertCost = insertCost;
        this.replaceCost = replaceCost;
        this.swapCost = swapCost;
    }

    /**
     * The cheapest cost of turning source into target: with all costs 1, "abc" to "acb" is 1 and
     * "ca" to "abc" is 2.
     */
    public int distance(String source, String target) {
        final int sourceLength = source.length();
        final int targetLength = target.length();

        // An empty side is answered directly: "" to "abc" costs three inserts, and "abc" to ""
        // costs three deletes.
        if (sourceLength == 0) {
            return targetLength * insertCost;
        }
        if (targetLength == 0) {
            return sourceLength * deleteCost;
        }

        // Larger than any real distance, for the border cells that no edit may start from.
        final int infinity = (sourceLength + targetLength)
            * Math.max(Math.max(deleteCost, insertCost), Math.max(replaceCost, swapCost)) + 1;

        // table[i + 1][j + 1] is the distance from the first i characters of source to the first
        // j characters of target; row and column 0 are the border.
        final int[][] table = new int[sourceLength + 2][targetLength + 2];
        // Row 0 and column 0 hold infinity, so a swap term whose k or l is 0 (no earlier match)
        // never wins. For "ab" to "ba" with unit costs, infinity is (2 + 2) * 1 + 1 = 5.
        table[0][0] = infinity;
        for (int i = 0; i <= sourceLength; i++) {
            table[i + 1][0] = infinity;
            table[i + 1][1] = i * deleteCost;
        }
        for (int j = 0; j <= targetLength; j++) {
            table[0][j + 1] = infinity;
            table[1][j + 1] = j * insertCost;
        }

        // For each character, the last (1-based) position in source already processed where it
        // occurs.
        final Map<Character, Integer> lastSourceRow = new HashMap<>();

        for (int i = 1; i <= sourceLength; i++) {
            final char sourceChar = source.charAt(i - 1);
            // The last (1-based) position in target, on this row, whose character equals
            // sourceChar.
            int lastMatchingColumn = 0;

            for (int j = 1; j <= targetLength; j++) {
                final char targetChar = target.charAt(j - 1);
                final Integer swapRow = lastSourceRow.get(targetChar);
                // k is the last earlier source row holding the current target character, or 0 when
                // there is none.
                final int k = swapRow == null ? 0 : swapRow;
                // l is read before this cell may move lastMatchingColumn, so it names an earlier
                // column of the row and never j itself.
                final int l = lastMatchingColumn;

                final int replace;
                if (sourceChar == targetChar) {
                    replace = 0;
                    lastMatchingColumn = j;
                } else {
                    replace = replaceCost;
                }

                // For "ab" to "ba" at i = 2, j = 2: k = 1 (the 'a' of source) and l = 1 (the 'b'
                // matched at j = 1). With table[1][1] = 0, the swap term is 0 + 0 + 1 + 0 = 1,
                // which beats the replace paths that cost 2.
                table[i + 1][j + 1] = Math.min(
                    Math.min(
                        table[i][j] + replace,
                        table[i + 1][j] + insertCost),
                    Math.min(
                        table[i][j + 1] + deleteCost,
                        // Swap source[k] and source[i], deleting what lies between them and
                        // inserting what lies between target[l] and target[j].
                        table[k][l] + (i - k - 1) * deleteCost + swapCost + (j - l - 1) * insertCost));
            }

            // Recorded only after the row, so the cells of this row see earlier source positions
            // alone.
            lastSourceRow.put(sourceChar, i);
        }

        return table[sourceLength + 1][targetLength + 1];
    }
}
