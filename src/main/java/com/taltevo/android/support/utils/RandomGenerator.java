package com.taltevo.android.support.utils;

import java.util.Random;

public class RandomGenerator {
    private static final Random sRandom = new Random();

    /**
     * A number from min to max, both included.
     */
    public static int getRandomNumberBetween(int min, int max) {
        return min + sRandom.nextInt(max - min + 1);
    }
}
