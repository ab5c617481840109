package nl.syrira.pvm.core.validation.impl;

/**
 * Utility class for calculating the eleven proof for numbers.
 */
public abstract class ElevenProof {

    /** The multipliers of the eleven proof. */
    public static final int[] MULTIPLIER =
        new int[] { 9, 8, 7, 6, 5, 4, 3, 2, -1 };

    /**
     * Calculates the total eleven value (must be a multiple of 11).
     * @param bsn string.
     * @return total, or -1 if the trimmed length is not 8 or 9.
     */
    public static int calculateBSNElevenProofTotal(String bsn) {
        // Eight-character input gets a leading zero, so "12345678" is checked as "012345678".
        String adjustedBSN = bsn.trim();
        if (adjustedBSN.length() == 8)
            adjustedBSN = "0" + adjustedBSN;
        else if (adjustedBSN.length() != 9)
            return -1;
        int sum = 0;
        for (int i = 0; i < 9; i++) {
            int c = adjustedBSN.charAt(i) - '0';
            // Sum = 9*d1 + 8*d2 + ... + 2*d8 - d9; for example "111111110" gives 44.
            sum += (c * MULTIPLIER[i]);
        }
        return sum;
    }

    /**
     * Returns true if eleven proof is correct.
     * @return Returns true if num is a valid BSN number otherwise false.
     */
    public static boolean isValid(String bsn) {
        // The -1 returned for a wrong length is not a multiple of 11, so wrong lengths always
        // fail.
        return calculateBSNElevenProofTotal(bsn) % 11 == 0;
    }
}
